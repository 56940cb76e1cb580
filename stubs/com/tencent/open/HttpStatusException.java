// Stand-in for the QQ (Tencent) open SDK: an API request answered with a failing HTTP status.
package com.tencent.open;

public class HttpStatusException extends Exception {
	public HttpStatusException(String message) {
		super(message);
	}
}
