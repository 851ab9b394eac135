package com.welvetec.xqx.sdk.common.settings;

/**
 * Per-user notification switches kept in UserSession; it holds no switch yet.
 */
public class NotificationSwitches {
}
