// Stand-in for xUtils3's org.xutils.ex.HttpException: a reply outside 2xx. The app reads the
// server's body from the text after "result:" in toString().
package org.xutils.ex;

import java.io.IOException;

public class HttpException extends IOException {

    private final int code;
    private final String result;

    public HttpException(int code, String msg, String result) {
        super(msg);
        this.code = code;
        this.result = result;
    }

    @Override
    public String toString() {
        return "errorCode: " + code + ", msg: " + getMessage() + ", result: " + result;
    }
}
