/*
 * Declares no methods; implementing it adds no behaviour.
 */
package com.tnkfactory.ad.pub.loader;

public interface Payload {
}
