/*
 * Stores objects in a private preferences file by Java-serializing them and saving the bytes as a
 * Base64 string; reading reverses both steps and falls back to a default on any failure.
 */
package com.zenlanor.platformsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in the SDK's SharedPreferences, Base64 encoded.
 */
public class SPUtil {
	private static final String NAME = "passport_sp";
	private SharedPreferences sp;

	public SPUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Saves value under key; null removes the key. */
	public void putObject(String key, Object value) {
		if (value == null) {
			// commit writes synchronously, so the removal is on disk when this returns.
			sp.edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			// NO_WRAP keeps the text free of line breaks, and getObject decodes with the same
			// flag.
			sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			// A value that cannot be serialized is only logged; the key keeps its previous
			// content.
			LOG.e("putObject " + key + " failed: " + e);
		}
	}

	public Object getObject(String key, Object defValue) {
		String str = sp.getString(key, null);
		if (str == null) {
			return defValue;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			LOG.e("getObject " + key + " failed: " + e);
			// Text that no longer decodes or deserializes, for example after a stored class
			// changed, also gives defValue.
			return defValue;
		}
	}
}
