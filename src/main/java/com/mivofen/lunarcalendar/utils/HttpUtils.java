/*
 * Fetches a whole page as text over a blocking HttpURLConnection, so it has to run off the Android
 * main thread.
 */
package com.mivofen.lunarcalendar.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/**
	 * Sends a GET request and returns the response body as UTF-8 text. A non-200 status throws
	 * IOException.
	 */
	public static String fetchPage(String urlString) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		try {
			connection.setRequestMethod("GET");
			// getResponseCode sends the request and blocks until the status line arrives.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP error code : " + connection.getResponseCode());
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so each line gets '\n' back, and a non-empty body
				// always ends with one.
				sb.append(line).append('\n');
			}
			reader.close();
			return sb.toString();
		} finally {
			// finally releases the connection both after the error throw and on the normal return.
			connection.disconnect();
		}
	}
}
