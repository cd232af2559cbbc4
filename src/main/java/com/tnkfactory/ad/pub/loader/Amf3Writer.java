/*
 * Serializes Java values into an AMF3-style binary stream on top of DataOutputStream. writeObject
 * picks a one-byte type marker from the value's runtime type, then writes the body, recursing
 * through arrays, collections and maps. Strings, objects and traits are deduplicated through three
 * per-writer tables: a first occurrence is written inline and registered at the next index, and
 * later ones are written as that index. The indices are only meaningful within one writer's
 * output, and a reader has to register entries in the same order.
 */
package com.tnkfactory.ad.pub.loader;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Amf3Writer extends DataOutputStream implements ObjectOutput {
	/**
	 * Reference tables from an already written value to its index; strings match by equals,
	 * objects by identity, so equal but distinct objects are each written in full.
	 */
	public Map<String, Integer> stringRefs = null;
	public Map<Object, Integer> objectRefs = null;
	public Map<AmfTraits, Integer> traitsRefs = null;
	/**
	 * Scratch buffer reused across writeString calls; it is replaced only when too small and never
	 * shrinks.
	 */
	public byte[] byteBuffer = null;

	public Amf3Writer(OutputStream out) {
		super(out);

		stringRefs = new HashMap<String, Integer>();
		objectRefs = new IdentityHashMap<Object, Integer>();
		traitsRefs = new HashMap<AmfTraits, Integer>();
	}

	/**
	 * Writes U29
	 */
	public void writeU29(int n) throws IOException {
		// Encodes n in 1 to 4 bytes, high groups first with the 0x80 continuation bit; the first
		// three bytes carry 7 bits each and a fourth byte carries a full 8. Example: 300 gives
		// 0x82 then 0x2C. Values of 0x40000000 or more throw.
		if (n < 0x80) {
			// ignore
		} else if (n < 0x4000) {
			write(((n >> 07) & 0x7F) | 0x80);

			n &= 0x7F;
		} else if (n < 0x200000) {
			write(((n >> 14) & 0x7F) | 0x80);
			write(((n >> 07) & 0x7F) | 0x80);

			n &= 0x7F;
		} else if (n < 0x40000000) {
			write(((n >> 22) & 0x7F) | 0x80);
			write(((n >> 15) & 0x7F) | 0x80);
			write(((n >> 8) & 0x7F) | 0x80);

			n &= 0xFF;
		} else {
			throw new IOException("U29 out of range: " + n);
		}

		write(n);
	}

	/**
	 * Write object to AMF object.
	 */
	@Override
	public void writeObject(Object v) throws IOException {
		// null
		if (v == null) {
			// Marker 1 alone stands for null; no body follows it.
			write(1);
			return;
		}

		// string
		String str = null;
		if (v instanceof String) {
			str = (String) v;
		} else if (v instanceof Character) {
			str = v.toString();
		}
		// Strings go through writeString with marker 6, so a repeated string becomes a reference.
		if (str != null) {
			writeString(str, true);
			return;
		}

		// number
		if (v instanceof Number) {
			Number num = (Number) v;

			// Big decimal
			if (num instanceof BigDecimal) {
				// BigDecimal is sent as its decimal string so no precision is lost to a double.
				writeString(num.toString(), true);
				return;
			}

			// Double
			if (num instanceof Double || num instanceof Float) {
				// Float is widened to double, so both share marker 5 and an 8-byte IEEE body.
				double d = num.doubleValue();

				write(5);
				writeDouble(d);
				return;
			}

			long lv = num.longValue();

			// Integer
			if (lv >= -268435456L && lv <= 268435455L) {
				// Within the 29-bit signed range marker 4 is used; masking with 0x1fffffff keeps
				// the low 29 bits of the two's complement, so -1 becomes 0x1FFFFFFF and takes four
				// bytes.
				int iv = num.intValue();

				if (iv >= -268435456L && iv <= 268435455L) {
					write(4);
					writeU29(iv & 0x1fffffff);
				} else {
					write(7);
					writeLong(iv);
				}
				return;
			}

			// Long
			write(7);
			// Outside the 29-bit range the value follows marker 7 as an 8-byte big-endian long.
			writeLong(lv);
			return;
		}

		// boolean
		if (v instanceof Boolean) {
			boolean b = ((Boolean) v).booleanValue();
			if (b) {
				write(3);
			} else {
				write(2);
			}
			return;
		}

		// date
		if (v instanceof Date) {
			Date d = (Date) v;

			// After the reference check, an inline date writes flag 0x01 and then its epoch
			// milliseconds as a double.
			write(8);

			if (!writeObjectRef(d)) {
				writeU29(0x01);

				writeDouble(d.getTime());
			}

			return;
		}

		// chars (string)
		if (v instanceof char[]) {
			// char arrays are caught before the Object[] branch and are written as ordinary
			// strings.
			char[] vv = (char[]) v;
			writeString(new String(vv), true);
			return;
		}

		// bytes
		if (v instanceof byte[]) {
			byte[] bytes = (byte[]) v;

			write(12);

			if (!writeObjectRef(bytes)) {
				int n = bytes.length;

				// Low bit 1 marks an inline value and the rest is the length, so 3 bytes give
				// header 7; a repeated array is written as its index shifted left instead.
				writeU29((n << 1) | 0x01);

				write(bytes, 0, n);
			}
			return;
		}

		// int
		if (v instanceof int[]) {
			int[] vv = (int[]) v;
			write(13);
			if (!writeObjectRef(v)) {
				writeU29((vv.length << 1) | 0x01);
				for (int i = 0; i < vv.length; i++) {
					// Each element is a separate U29, so element sizes vary from 1 to 4 bytes.
					writeU29((vv[i]) & 0x1fffffff);
				}
			}
			return;
		}

		// short
		if (v instanceof short[]) {
			short[] vv = (short[]) v;
			// short arrays reuse marker 13 and the int encoding, so in the stream they look the
			// same as int arrays.
			write(13);
			if (!writeObjectRef(v)) {
				writeU29((vv.length << 1) | 0x01);
				for (int i = 0; i < vv.length; i++) {
					writeU29((vv[i]) & 0x1fffffff);
				}
			}
			return;
		}

		// long
		if (v instanceof long[]) {
			long[] vv = (long[]) v;
			write(14);
			if (!writeObjectRef(v)) {
				writeU29((vv.length << 1) | 0x01);
				for (int i = 0; i < vv.length; i++) {
					writeLong(vv[i]);
				}
			}
			return;
		}

		// float
		if (v instanceof float[]) {
			float[] vv = (float[]) v;
			write(15);
			if (!writeObjectRef(v)) {
				writeU29((vv.length << 1) | 0x01);
				for (int i = 0; i < vv.length; i++) {
					writeDouble(vv[i]);
				}
			}
			return;
		}

		// double
		if (v instanceof double[]) {
			double[] vv = (double[]) v;
			// double arrays share marker 15 with float arrays, whose elements are widened the same
			// way.
			write(15);
			if (!writeObjectRef(v)) {
				writeU29((vv.length << 1) | 0x01);
				for (int i = 0; i < vv.length; i++) {
					writeDouble(vv[i]);
				}
			}
			return;
		}

		// boolean
		if (v instanceof boolean[]) {
			boolean[] vv = (boolean[]) v;
			// Boolean arrays use the generic array marker 9 with one true or false marker per
			// element.
			write(9);
			if (!writeObjectRef(v)) {
				writeU29((vv.length << 1) | 0x01);
				for (int i = 0; i < vv.length; i++) {
					if (vv[i]) {
						write(3);
					} else {
						write(2);
					}
				}
			}
			return;
		}

		// array object
		if (v instanceof Object[]) {
			writeArray((Object[]) v);
			return;
		}

		// externalizable
		if (v instanceof Externalizable) {
			// Checked before Collection and Map, so an externalizable list or map is written
			// through writeExternal.
			Externalizable vv = (Externalizable) v;
			write(10);

			if (!writeObjectRef(v)) {
				String className = vv.getClass().getName();

				AmfTraits traits = new AmfTraits(className, true);
				if (!writeTraits(traits)) {
					// 0x07 flags new externalizable traits; only the class name follows, then
					// writeExternal writes the body into this same stream, so nested values share
					// the reference tables.
					writeU29(0x07);

					writeString(className, false);
				}

				vv.writeExternal(this);
			}

			return;
		}

		// collection
		if (v instanceof Collection) {
			writeCollection((Collection) v);
			return;
		}

		// map
		if (v instanceof Map) {
			Map vv = (Map) v;

			write(10);

			if (!writeObjectRef(v)) {
				// Maps become anonymous objects: an empty class name and one property per key,
				// named by String.valueOf of the key.
				AmfTraits traits = new AmfTraits();

				// read all names
				List<String> names = new ArrayList<String>();
				// Keys are copied once, so property names and values are written in the same
				// order.
				Object[] keys = vv.keySet().toArray(new Object[vv.size()]);
				for (int n = 0; n < keys.length; n++) {
					String name = String.valueOf(keys[n]);
					names.add(name);
				}

				int count = names.size();
				traits.propertyNames = names;

				if (!writeTraits(traits)) {
					// The property count sits above three flag bits, so 2 keys give (2 << 3) | 3 =
					// 19; the empty class name then writes as 0x01.
					writeU29((count << 3) | 0x03);

					writeString(traits.className, false);

					for (int i = 0; i < count; i++) {
						String name = names.get(i);
						writeString(name, false);
					}
				}

				// values
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						writeObject(vv.get(keys[i]));
					}
				}
			}
			return;
		}

		// Any other type aborts the whole message, leaving the bytes written so far in the stream.
		throw new IOException("Not supported object type: " + v.getClass().getName());
	}

	public void writeCollection(Collection<?> vv) throws IOException {
		// The reference check in writeArray is keyed on this new array, not on the collection
		// itself.
		writeArray(vv.toArray(new Object[vv.size()]));
	}

	public void writeArray(Object[] vv) throws IOException {
		write(9);

		// Elements go through writeObject, so nested values share the same reference tables.
		if (!writeObjectRef(vv)) {
			writeU29((vv.length << 1) | 0x01);

			for (int i = 0; i < vv.length; i++) {
				writeObject(vv[i]);
			}
		}
	}

	/**
	 * Writes AMF3 Traits reference. Returns true if written.
	 */
	public boolean writeTraits(AmfTraits traits) throws IOException {
		// A known traits object is written as (index << 2) | 1; otherwise it is registered at the
		// next index and the caller must write it inline.
		Integer value = traitsRefs.get(traits);

		if (value != null) {
			writeU29((value.intValue() << 2) | 0x01);

			return true;
		}

		traitsRefs.put(traits, traitsRefs.size());

		return false;
	}

	/**
	 * Writes AMF3 object reference. Returns true if written.
	 */
	public boolean writeObjectRef(Object o) throws IOException {
		// Indices are handed out 0, 1, 2 in first-seen order; a repeat is written as index << 1,
		// whose low bit 0 sets it apart from inline headers.
		Integer value = objectRefs.get(o);

		if (value != null) {
			writeU29(value.intValue() << 1);
			return true;
		}

		objectRefs.put(o, objectRefs.size());

		return false;
	}

	/**
	 * Writes AMF3 string.
	 */
	public void writeString(String v, boolean writeType) throws IOException {
		// writeType is false for class and property names, which carry no marker.
		if (writeType) {
			write(6);
		}

		// write null string
		if (v == null || v.length() == 0) {
			// Empty strings are written as 0x01 and never enter the table, so they use up no
			// index.
			writeU29(0x01);
			return;
		}

		// write cached string
		Integer value = stringRefs.get(v);

		if (value != null) {
			writeU29(value.intValue() << 1);
			return;
		}

		// Registered before encoding, so the next new string gets the following index.
		stringRefs.put(v, stringRefs.size());

		// encode UTF-8 string in byteBuffer
		int n = v.length();

		// allocate buffer

		if (byteBuffer == null || byteBuffer.length < n * 3) {
			// A char needs at most 3 bytes, so n * 3 is the real bound; when short, the buffer is
			// replaced by one of n * 6 bytes.
			byteBuffer = new byte[n * 6];
		}

		// encode into byteBuffer
		byte[] utfBuffer = byteBuffer;
		int len = v.length();
		int utflen = 0;

		for (int i = 0; i < len; i++) {
			char ch = v.charAt(i);

			// Example: 'é' (0xE9) becomes 0xC3 0xA9, so that one-char string gets header (2 << 1)
			// | 1 = 5.
			if (ch < 0x80) {
				utfBuffer[utflen++] = (byte) ch;
			} else if (ch < 0x800) {
				utfBuffer[utflen++] = (byte) (0xc0 + ((ch >> 6) & 0x1f));
				utfBuffer[utflen++] = (byte) (0x80 + (ch & 0x3f));
			} else if (ch < 0x10000) {
				utfBuffer[utflen++] = (byte) (0xe0 + ((ch >> 12) & 0x0f));
				utfBuffer[utflen++] = (byte) (0x80 + ((ch >> 6) & 0x3f));
				utfBuffer[utflen++] = (byte) (0x80 + (ch & 0x3f));
			} else {
				utfBuffer[utflen++] = (byte) (0xf0 + ((ch >> 18) & 0x07));
				utfBuffer[utflen++] = (byte) (0x80 + ((ch >> 12) & 0x3f));
				utfBuffer[utflen++] = (byte) (0x80 + ((ch >> 6) & 0x3f));
				utfBuffer[utflen++] = (byte) (0x80 + (ch & 0x3f));
			}
		}

		writeU29((utflen << 1) | 0x01);
		write(utfBuffer, 0, utflen);
	}
}
