/*
 * Outcomes of talk initialization, login and logout, plus missing phone-state or storage
 * permissions.
 */
package com.welvetec.xqx.provider.talk.status;

public enum TalkStatus {

    INIT_OK, INIT_FAILURE, LOGIN_OK, LOGIN_FAILURE, LOGOUT, LOGOUTED, NO_READ_PHONE_STATE_PERMISSION, NO_RW_SDCARD_PERMISSION
}
