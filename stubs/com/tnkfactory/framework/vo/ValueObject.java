// Stand-in for the ad SDK's ValueObject: rows of named values (row 0 answers the named getters), with
// typed getters and defaults; written and read whole by the AMF3 streams.
package com.tnkfactory.framework.vo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueObject extends ArrayList<Map<String, Object>> implements Externalizable {

	public Object get(String name) {
		return isEmpty() ? null : get(0).get(name);
	}

	public void set(String name, Object value) {
		if (isEmpty()) add(new HashMap<String, Object>());
		get(0).put(name, value);
	}

	public ValueObject getRowAsVo(int index) {
		ValueObject vo = new ValueObject();
		vo.add(get(index));
		return vo;
	}

	public String getString(String name, String def) {
		Object v = get(name);
		return v == null ? def : v.toString();
	}

	public String getString(String name) {
		return getString(name, null);
	}

	public long getLong(String name, long def) {
		Object v = get(name);
		try {
			return v instanceof Number ? ((Number) v).longValue() : v == null ? def : (long) Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long getLong(String name) {
		return getLong(name, 0);
	}

	public int getInt(String name, int def) {
		return (int) getLong(name, def);
	}

	public int getInt(String name) {
		return getInt(name, 0);
	}

	public float getFloat(String name) {
		Object v = get(name);
		try {
			return v instanceof Number ? ((Number) v).floatValue() : v == null ? 0 : Float.parseFloat(v.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(toArray());
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		for (Object row : (List<Object>) in.readObject()) add((Map<String, Object>) row);
	}
}
