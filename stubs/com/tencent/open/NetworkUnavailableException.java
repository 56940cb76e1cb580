// Stand-in for the QQ (Tencent) open SDK: an API request made without a network.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(String message) {
		super(message);
	}
}
