// Stand-in for xUtils3's org.xutils.http.HttpMethod: the request methods this app sends.
package org.xutils.http;

public enum HttpMethod {
    GET, POST, PUT
}
