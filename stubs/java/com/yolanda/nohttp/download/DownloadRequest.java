/*
 * Stand-in for NoHttp's com.yolanda.nohttp.download.DownloadRequest (the library is not served
 * here). Used only as a return type; none is ever created.
 */
package com.yolanda.nohttp.download;

public interface DownloadRequest {
}
