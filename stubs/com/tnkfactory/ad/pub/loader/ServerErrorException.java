// Stand-in for the ad SDK's ServerErrorException: the error text a service answer carries.
package com.tnkfactory.ad.pub.loader;

public class ServerErrorException extends Exception {
	public ServerErrorException(String message) {
		super(message);
	}
}
