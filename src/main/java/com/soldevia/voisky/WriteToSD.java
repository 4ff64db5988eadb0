/*
 * Copies each top-level asset into Configuration.assetsPath, all from the constructor, and only
 * when no file of that name is there yet. If the folder can neither be found nor made, it logs and
 * stops. A listing failure ends the whole loop.
 */
package com.soldevia.voisky;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's own asset files into Configuration.assetsPath. Files already there are left.
 */
public class WriteToSD {

	public WriteToSD(Context context) {
		File folder = new File(Configuration.assetsPath);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			Log.d(Configuration.logTag, "create assets dir failed");
			return;
		}
		AssetManager assets = context.getAssets();
		try {
			// Only the root of the assets is listed, so files inside asset folders are not
			// reached.
			for (String name : assets.list("")) {
				File target = new File(folder, name);
				if (!target.exists()) {
					copy(assets, name, target);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void copy(AssetManager assets, String name, File target) {
		// Try-with-resources closes both streams even when opening or reading fails, and such a
		// failure skips only this one asset.
		try (InputStream in = assets.open(name);
				OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			// a folder, not a file: nothing to copy
			Log.d(Configuration.logTag, "skip asset " + name);
		}
	}
}
