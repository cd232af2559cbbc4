/*
 * Receives a request outcome: the result on success, the failure otherwise.
 */
package com.tnkfactory.ad.pub.loader;

public abstract class ResultCallback {
	abstract public void onSuccess(Object result);
	abstract public void onError(Throwable t);
}
