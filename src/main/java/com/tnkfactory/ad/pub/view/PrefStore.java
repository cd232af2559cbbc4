/*
 * Reads stored values from a private shared-preferences file through one lazily created shared
 * instance.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

	public static PrefStore instance;

	public Context context;
	
	public PrefStore(Context context) {
		// Keeps the application context, so the instance does not hold on to the Activity that
		// first requested it.
		this.context = context.getApplicationContext();
	}

	public static PrefStore getInstance(Context context) {
		if (instance == null)
			instance = new PrefStore(context);
		return instance;
	}

	public final SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("__tnk_pub__", Context.MODE_PRIVATE);
	}

	public String getStoredString() {
		// Returns "" when the key is absent; both int getters return -1 when their keys are
		// absent.
		return this.getPreferences(this.context).getString("__tnk_202301_", "");
	}

	public int getFirstStoredInt() {
		return this.getPreferences(this.context).getInt("__tnk_0001_", -1);
	}

	public int getSecondStoredInt() {
		return this.getPreferences(this.context).getInt("__tnk_0002_", -1);
	}
}
