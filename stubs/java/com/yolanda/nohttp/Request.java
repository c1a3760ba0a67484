/*
 * Stand-in for NoHttp's com.yolanda.nohttp.Request (the library is not served here).
 * The app only keeps requests in fields and cancels them; none is ever created.
 */
package com.yolanda.nohttp;

public interface Request<T> {

	void cancel();
}
