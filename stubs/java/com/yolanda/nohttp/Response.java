/*
 * Stand-in for NoHttp's com.yolanda.nohttp.Response (the library is not served here).
 * Used only as a parameter type; the app reads the cookies of a response.
 */
package com.yolanda.nohttp;

import java.net.HttpCookie;
import java.util.List;

public interface Response<T> {

	List<HttpCookie> getCookies();
}
