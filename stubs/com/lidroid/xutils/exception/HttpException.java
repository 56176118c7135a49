// Stand-in for xUtils 2's HttpException: an I/O error or an HTTP status >= 300.
package com.lidroid.xutils.exception;

/**
 * Unlike xUtils, no separate status code is kept, so there is no getExceptionCode().
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
