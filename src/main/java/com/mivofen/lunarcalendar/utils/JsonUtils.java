/*
 * Fetches a URL with a GET request and parses the whole body as one JSONObject, joining its lines
 * without separators. Any failure, including a non-200 status, an I/O error or a parse error, is
 * printed and yields null. The connection is disconnected in every case.
 */
package com.mivofen.lunarcalendar.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static JSONObject readJsonFromUrl(String urlString) throws IOException, JSONException {
		HttpURLConnection httpConnection = null;
		try{			
			URL url = new URL(urlString);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setDoOutput(true);
			httpConnection.setUseCaches(false);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			
			// This RuntimeException is caught by the Throwable handler below, so callers get null
			// rather than the exception.
			if (httpConnection.getResponseCode() != 200) {
				throw new RuntimeException(
						"Failed : HTTP error code : "
								+ httpConnection.getResponseCode());
			}

			InputStreamReader in = new InputStreamReader(httpConnection.getInputStream());
		    BufferedReader bufferReader = new BufferedReader(in);
		    StringBuilder sb = new StringBuilder();
		    String line;
		    while ((line = bufferReader.readLine()) != null) {
		        sb.append(line);
		    }
		    bufferReader.close();
		    String response = sb.toString();
		    JSONObject json = new JSONObject(response);
		    return json;
		}catch(Throwable t){
			t.printStackTrace();
		}finally{			
			if(httpConnection != null){
				httpConnection.disconnect();
			}
		}
	    return null;
	  }	
}
