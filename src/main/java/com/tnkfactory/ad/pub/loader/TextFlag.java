/*
 * Pairs a text value with an enabled flag.
 */
package com.tnkfactory.ad.pub.loader;

public class TextFlag {
	public String text;
	public boolean enabled;

	public TextFlag(String text, boolean enabled) {
		this.text = text;
		this.enabled = enabled;
	}
}
