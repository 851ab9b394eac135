package com.welvetec.xqx.sdk.common.http;

import com.google.gson.JsonParseException;
import com.welvetec.xqx.provider.json.GsonUtils;

/**
 * Parses the JSON answer into the given class: success(T) on a parsed object, error() otherwise.
 */
public abstract class ResultCallback<T> implements ResponseListener {

    private final Class<T> clazz;

    public ResultCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void success(T result);

    @Override
    public void onResponse(String response) {
        T result;
        try {
            result = GsonUtils.fromJson(response, clazz);
        } catch (JsonParseException e) {
            result = null;
        }
        if (result != null) {
            success(result);
        } else {
            error();
        }
    }
}
