/*
 * Converts objects to and from byte arrays with standard Java object serialization, for the blob
 * column the providers use. Both methods log IO or missing-class errors and return null instead of
 * throwing, so callers must handle a null result.
 */
package com.cydanex.wink.persistence;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Serializer {
	/**
	 * The object must be Serializable; otherwise writeObject throws an IOException and null is
	 * returned.
	 */
	public static byte[] serializeObject(Object o) {
		byte[] b = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(o);
			out.close();
			b = bos.toByteArray();
		} catch (IOException ioe) {
			Log.e("serializeObject", "error", ioe);
			return null;
		}
		return b;
	}

	public static Object deserializeObject(byte[] b) {
		Object object = null;
		
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			object = in.readObject(); 
			in.close();
		} catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);
			return null;
		} catch (IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);
			return null;
		}
		return object;
	}
}
