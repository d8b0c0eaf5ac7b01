package obsatra.ringtones;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IOUtils {
	public static final String RINGTONES_DIR = "/sdcard/com/obsatra/ringtones/";

	/**
	 * Saves what the URL answers under RINGTONES_DIR as fileName. Returns false when the server
	 * can't be reached or doesn't answer 200.
	 */
	public static boolean download(String url, String fileName) {
		return fetch(url, new File(RINGTONES_DIR, fileName));
	}

	static boolean fetch(String url, File file) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				Utils.copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
