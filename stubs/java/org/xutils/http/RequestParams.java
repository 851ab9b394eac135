// Stand-in for xUtils3's org.xutils.http.RequestParams, written from this app's callers: the URL,
// headers and body of one request for x.http().request.
package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    final String url;
    final List<String[]> headers = new ArrayList<>();
    /** Body parts in order: each is {name, String or File}. */
    final List<Object[]> bodyParams = new ArrayList<>();
    boolean multipart;
    boolean asJsonContent;
    String bodyContent;

    public RequestParams(String url) {
        this.url = url;
    }

    /** Adds a header; a name may repeat. */
    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** Replaces every header of that name. */
    public void setHeader(String name, String value) {
        headers.removeIf(h -> h[0].equalsIgnoreCase(name));
        addHeader(name, value);
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    /** String body parameters are sent as one JSON object when no body content is set. */
    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    /** A raw body, sent as it is in place of the body parameters. */
    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    @Override
    public String toString() {
        return url;
    }
}
