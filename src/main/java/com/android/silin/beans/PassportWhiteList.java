package com.android.silin.beans;

import java.util.List;

/**
 * The communities whose houses may use the door passport: {"community":["<communityGuid>",…]}.
 */
public class PassportWhiteList {

    private List<String> community;

    public List<String> getCommunity() {
        return community;
    }

    public void setCommunity(List<String> community) {
        this.community = community;
    }
}
