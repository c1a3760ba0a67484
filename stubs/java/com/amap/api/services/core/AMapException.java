// Stand-in for the AMap SDK: the checked error of search requests.
package com.amap.api.services.core;

public class AMapException extends Exception {

	private static final long serialVersionUID = 1L;
}
