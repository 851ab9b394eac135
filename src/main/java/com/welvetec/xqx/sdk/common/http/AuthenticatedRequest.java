package com.welvetec.xqx.sdk.common.http;

/**
 * A request body for APIs that need a logged-in user; TalkRequest sends the user's Cookie and
 * token headers with it.
 */
public abstract class AuthenticatedRequest extends ApiNameProvider {
}
