/*
 * Holds the server's error body, which request callbacks pass to their onError handlers.
 */
package com.android.silin.beans;

/**
 * The server's error body, e.g. {"code":"412","message":"…"}.
 */
public class HttpErrorResult {

    /**
     * Kept as a string, so checks compare text, such as "412".equals(result.getCode()) in the
     * repair detail screen.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "HttpErrorResult{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
