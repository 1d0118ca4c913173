/*
 * Reads a whole asset file into a UTF-8 string.
 */
package com.mellevex.east2westsdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/** The text of an asset, or null when it is missing. */
	public static String getAssers(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Copies the asset in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Any open or read failure, including a missing asset, gives null.
			return null;
		}
	}
}
