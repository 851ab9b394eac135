/*
 * Enum with exactly two constants, API and QA, and no fields or behaviour.
 */
package com.welvetec.xqx.provider.bean;

public enum Host {
    API, QA
}
