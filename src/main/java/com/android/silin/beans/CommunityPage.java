/*
 * Wraps a page of communities under one of two keys, so callers read whichever key their request
 * returns.
 */
package com.android.silin.beans;

import java.util.List;

/**
 * A page of communities: "community" in the list by location, "communities" in a query.
 */
public class CommunityPage {

    /**
     * Filled for the list by location; null in a query response.
     */
    private Page community;
    /**
     * Filled for a query; null in the list by location.
     */
    private Page communities;

    public Page getCommunity() {
        return community;
    }

    public void setCommunity(Page community) {
        this.community = community;
    }

    public Page getCommunities() {
        return communities;
    }

    public void setCommunities(Page communities) {
        this.communities = communities;
    }

    public static class Page {

        private List<Community> content;
        /**
         * True on the final page, where a pager stops asking for more.
         */
        private boolean last;

        public List<Community> getContent() {
            return content;
        }

        public void setContent(List<Community> content) {
            this.content = content;
        }

        public boolean isLast() {
            return last;
        }

        public void setLast(boolean last) {
            this.last = last;
        }
    }
}
