/*
 * Loads quotes from a gzip-compressed JSON asset into a shared in-memory list on a background
 * AsyncTask, and hands out random entries from that list. init starts QuoteLoader, whose
 * doInBackground fills QUOTES off the main thread. Its onPostExecute then sets isInitialized on
 * the main thread, so later init calls start no new load once this one has finished, whether or
 * not parsing succeeded. random reads the same list and can run while loading is still in
 * progress, so it may see a partial list or an empty one.
 */
package com.mivofen.lunarcalendar.model;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.mivofen.lunarcalendar.App;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteHelper {
  /**
   * Synchronized because the loader thread adds quotes while callers of random read size and get.
   */
  private static List<Quote> QUOTES = Collections.synchronizedList(new ArrayList<Quote>());
  private static boolean isInitialized;

  public static void init() {
    if (!isInitialized) {
      QuoteLoader loader = new QuoteLoader();
      loader.execute("Quote Loader");
    }
  }

  public static Quote random() {
    int count = QUOTES.size();
    Quote quote = null;
    if (count > 0) {
      // Math.random is in [0,1), so pos runs from 0 to count-1; with count 5, a draw of 0.93 gives
      // 4.
      int pos = (int) (count * Math.random());
      quote = QUOTES.get(pos);
    }
    // Null until the first quote has been added, and it stays null if the asset fails to load.
    return quote;

  }

  private static class QuoteLoader extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
      Reader in = null;
      StringWriter out = null;
      try {
        out = new StringWriter();
        char[] buf = new char[1024];
        int len;
        AssetManager assetManager = App.getContext().getAssets();
        InputStream inputStream = assetManager.open("quote.data");
        GZIPInputStream gzipInputstream = new GZIPInputStream(inputStream);
        in = new InputStreamReader(gzipInputstream);
        // read returns -1 at end of stream, which ends the loop.
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
        String jsonString = out.toString();
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject quoteObj = jsonArray.getJSONObject(i);

          String content = quoteObj.getString("content");
          String author = quoteObj.getString("author");

          // An exception on any element stops the loop, but quotes already added stay in the list.
          QUOTES.add(new Quote(content, author));
        }

      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (out != null) {
            out.close();
          }
        } catch (Exception e) {
        }
        try {
          if (in != null) {
            in.close();
          }
        } catch (Exception e) {
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      isInitialized = true;
    }

  }
}
