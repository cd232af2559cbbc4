// Stand-in for the ad SDK's Amf3Reader: reads the AMF3 values Amf3Writer writes (with its string,
// object and traits tables).
package com.tnkfactory.ad.pub.loader;

import java.io.DataInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Amf3Reader extends DataInputStream implements ObjectInput {
	public List<String> stringRefs = new ArrayList<>();
	public List<Object> objectRefs = new ArrayList<>();
	public List<AmfTraits> traitsRefs = new ArrayList<>();

	public Amf3Reader(InputStream in) {
		super(in);
	}

	public int readU29() throws IOException {
		int n = 0;
		for (int i = 0; i < 3; i++) {
			int b = readUnsignedByte();
			if ((b & 0x80) == 0) return (n << 7) | b;
			n = (n << 7) | (b & 0x7F);
		}
		return (n << 8) | readUnsignedByte();
	}

	public String readString() throws IOException {
		int ref = readU29();
		if ((ref & 1) == 0) return stringRefs.get(ref >> 1);
		int len = ref >> 1;
		if (len == 0) return "";
		byte[] b = new byte[len];
		readFully(b);
		char[] c = new char[len];
		int n = 0;
		for (int i = 0; i < len; ) {
			int x = b[i++] & 0xFF;
			if (x >= 0xE0) {
				x = ((x & 0x0F) << 12) | ((b[i++] & 0x3F) << 6) | (b[i++] & 0x3F);
			} else if (x >= 0xC0) {
				x = ((x & 0x1F) << 6) | (b[i++] & 0x3F);
			}
			c[n++] = (char) x;
		}
		String s = new String(c, 0, n);
		stringRefs.add(s);
		return s;
	}

	@Override
	public Object readObject() throws ClassNotFoundException, IOException {
		int type = read();
		switch (type) {
		case 1: return null;
		case 2: return Boolean.FALSE;
		case 3: return Boolean.TRUE;
		case 4: return (readU29() << 3) >> 3;
		case 5: return readDouble();
		case 6: return readString();
		case 7: return readLong();
		}
		if (type < 8 || type == 11 || type > 15) throw new IOException("Unknown AMF3 type: " + type);
		int ref = readU29();
		if ((ref & 1) == 0) return objectRefs.get(ref >> 1);
		int n = ref >> 1;
		if (type == 10) return readBody(ref);
		if (type == 9) {
			List<Object> list = new ArrayList<>();
			objectRefs.add(list);
			for (int i = 0; i < n; i++) list.add(readObject());
			return list;
		}
		Object v;
		if (type == 8) {
			v = new Date((long) readDouble());
		} else if (type == 12) {
			byte[] a = new byte[n];
			readFully(a);
			v = a;
		} else if (type == 13) {
			int[] a = new int[n];
			for (int i = 0; i < n; i++) a[i] = (readU29() << 3) >> 3;
			v = a;
		} else if (type == 14) {
			long[] a = new long[n];
			for (int i = 0; i < n; i++) a[i] = readLong();
			v = a;
		} else {
			double[] a = new double[n];
			for (int i = 0; i < n; i++) a[i] = readDouble();
			v = a;
		}
		objectRefs.add(v);
		return v;
	}

	public Object readBody(int ref) throws ClassNotFoundException, IOException {
		AmfTraits traits;
		if ((ref & 2) == 0) {
			traits = traitsRefs.get(ref >> 2);
		} else {
			traits = new AmfTraits(null, (ref & 4) != 0);
			traits.className = readString();
			if (!traits.externalizable) {
				for (int i = 0; i < ref >> 3; i++) traits.propertyNames.add(readString());
			}
			traitsRefs.add(traits);
		}
		if (traits.externalizable) {
			Externalizable v;
			try {
				v = (Externalizable) Class.forName(traits.className).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new ClassNotFoundException(traits.className, e);
			}
			objectRefs.add(v);
			v.readExternal(this);
			return v;
		}
		Map<String, Object> map = new HashMap<>();
		objectRefs.add(map);
		for (String name : traits.propertyNames) map.put(name, readObject());
		return map;
	}
}
