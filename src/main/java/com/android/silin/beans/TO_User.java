/*
 * Serializable wrapper whose one public field holds the nested User record.
 */
package com.android.silin.beans;

import java.io.Serializable;

public class TO_User implements Serializable{

    public User user;

    /**
     * Nested record of public fields; it is Serializable so the wrapper can serialize with it, and
     * user stays null until assigned.
     */
    public static class User implements Serializable{
        public int uid;
        public String pwd;
        public String type;


        public String userGuid;
        public String mobile;
        public String avatar;
        public String nickName;
        public String state;
        public String token;

    }

}
