package com.welvetec.xqx.sdk.common.http;

/**
 * A request body that names its API. The whole object is sent as JSON, so subclasses hold only the
 * fields to send.
 */
public abstract class ApiNameProvider {

    public abstract String getApiName();
}
