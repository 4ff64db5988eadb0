/*
 * Binds native audio routines from the soundeffect library, which the static block loads when the
 * class initializes; the constructor then calls the native initializer and prints any exception
 * rather than throwing it.
 */
package com.elranor.soldevia.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

public class LittleEndian {
	private AssetManager mgr;

	public LittleEndian(Activity activity, Context context) {
		try {
			initUtil();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public native void processFile(int mode);

	public native static void initUtil();

	public native byte[] processShort(short[] shortSamples, int fxValue,
			int readNumberShorts);

	public static native void setSideShort(short[] shortSamples);

	static {
		System.loadLibrary("soundeffect");
	}
}
