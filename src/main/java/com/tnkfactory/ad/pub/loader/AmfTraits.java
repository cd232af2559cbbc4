/*
 * Describes an encoded object's class: its name, whether it is externalizable, and its property
 * names.
 */
package com.tnkfactory.ad.pub.loader;

import java.util.ArrayList;
import java.util.List;

public class AmfTraits {

	public String className = "";

	public boolean externalizable = false;
	public List<String> propertyNames = null;

	/**
	 * Leaves propertyNames null and the class name empty; callers set the names.
	 */
	public AmfTraits() {
	}

	public AmfTraits(String className, boolean externalizable) {
		this.className = className;
		this.externalizable = externalizable;
		propertyNames = new ArrayList<String>();
	}
}
