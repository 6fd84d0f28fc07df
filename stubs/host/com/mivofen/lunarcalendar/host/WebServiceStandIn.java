/*
 * Runs a loopback HTTP server and points the JVM's HTTP proxy at it, so requests to the YQL
 * address are answered here. answer takes the q= statement out of the query string, yql matches it
 * against three patterns and builds the JSON reply from the five-row PLACES table, and forecast
 * computes five days of weather from the place and the date. start has to run before the app opens
 * its connections, because it sets the proxy properties; later calls only set those properties
 * again.
 */
package com.mivofen.lunarcalendar.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the web place-lookup and weather-forecast services that WeatherForecastSearchingTask
 * queries by fixed address (the YQL "geo.placefinder" and "weather.forecast" queries). A loopback
 * HTTP server, reached through the JVM proxy settings, so the app's URLs stay as they are. Places
 * come from a small table; forecasts for today and the next four days are computed from the place
 * and the date.
 */
public class WebServiceStandIn {

	/** name, woeid, city, country, latitude, longitude, yearly mean temperature (°C) */
	private static final Object[][] PLACES = {
			{ "Hà Nội", 1236594, "Hà Nội", "Vietnam", 21.0285, 105.8542, 24 },
			{ "Hồ Chí Minh", 1252431, "Hồ Chí Minh", "Vietnam", 10.8231, 106.6297, 28 },
			{ "Đà Nẵng", 1252376, "Đà Nẵng", "Vietnam", 16.0544, 108.2022, 26 },
			{ "Huế", 1252351, "Huế", "Vietnam", 16.4637, 107.5909, 25 },
			{ "Hải Phòng", 1236690, "Hải Phòng", "Vietnam", 20.8449, 106.6881, 24 } };

	/** Weather codes with their texts; the first four are dry-season weather, the last four wet. */
	private static final int[] CODES = { 32, 34, 30, 28, 11, 4 };
	private static final String[] TEXTS = { "Sunny", "Fair", "Partly Cloudy", "Mostly Cloudy", "Showers", "Thunderstorms" };

	private static final Pattern BY_COORDINATES = Pattern.compile("geo\\.placefinder where text=\"(-?[\\d.]+),(-?[\\d.]+)\" and gflags=\"R\"");
	private static final Pattern BY_NAME = Pattern.compile("geo\\.placefinder where text=\"(.*)\"");
	private static final Pattern FORECAST = Pattern.compile("weather\\.forecast where woeid=(\\d+) and u=\"c\"");

	private static int sPort;

	/**
	 * Starts the server once and points http.proxyHost/http.proxyPort at it; returns its port.
	 */
	public static synchronized int start() {
		if (sPort == 0) {
			final HttpServer server;
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			// Started from a daemon thread, so the server's own thread is a daemon and never keeps
			// the JVM alive.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					server.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			sPort = server.getAddress().getPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sPort));
		return sPort;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		int status = 404;
		String body = "";
		if ("/v1/public/yql".equals(exchange.getRequestURI().getPath()) && query != null && query.startsWith("q=")) {
			int end = query.lastIndexOf("&format=");
			String yql = query.substring(2, end < 0 ? query.length() : end);
			try {
				JSONObject result = yql(yql);
				status = result != null ? 200 : 400;
				body = result != null ? ascii(result.toString()) : "";
			} catch (JSONException e) {
				status = 500;
			}
		}
		byte[] bytes = body.getBytes("US-ASCII");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Answers one YQL statement; null for a statement this service does not know.
	 */
	private static JSONObject yql(String yql) throws JSONException {
		Object[] place = null;
		JSONObject results = null;
		Matcher m;
		// Unlike the real place service, a coordinate lookup here always gives the nearest of the
		// five PLACES rows, however far away the point is. A name that contains none of their
		// names gives count 0 with null results.
		if ((m = BY_COORDINATES.matcher(yql)).find()) {
			place = nearest(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
		} else if ((m = BY_NAME.matcher(yql)).find()) {
			place = byName(m.group(1));
		} else if ((m = FORECAST.matcher(yql)).find()) {
			place = byWoeid(Long.parseLong(m.group(1)));
			if (place != null) {
				results = new JSONObject().put("channel", forecast(place, Calendar.getInstance()));
			}
		} else {
			return null;
		}
		if (place != null && results == null) {
			results = new JSONObject().put("Result", new JSONObject().put("latitude", place[4].toString()).put("longitude", place[5].toString())
					.put("woeid", place[1].toString()).put("city", place[2]).put("country", place[3]));
		}
		JSONObject q = new JSONObject().put("count", results == null ? 0 : 1)
				.put("results", results == null ? JSONObject.NULL : results);
		return new JSONObject().put("query", q);
	}

	private static Object[] byName(String text) {
		String key = plain(text);
		for (Object[] place : PLACES) {
			if (key.length() > 0 && key.contains(plain((String) place[0]))) {
				return place;
			}
		}
		return null;
	}

	private static Object[] byWoeid(long woeid) {
		for (Object[] place : PLACES) {
			if (((Integer) place[1]).longValue() == woeid) {
				return place;
			}
		}
		return null;
	}

	private static Object[] nearest(double lat, double lon) {
		Object[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Object[] place : PLACES) {
			double dLat = (Double) place[4] - lat;
			double dLon = ((Double) place[5] - lon) * Math.cos(Math.toRadians(lat));
			double distance = dLat * dLat + dLon * dLon;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = place;
			}
		}
		return best;
	}

	/**
	 * Lower case ASCII letters only: "Hà Nội", "Ha Noi" and "hanoi" all give "hanoi".
	 */
	private static String plain(String text) {
		String s = Normalizer.normalize(text.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD);
		return s.toLowerCase(Locale.US).replaceAll("[^a-z]", "");
	}

	/**
	 * The channel for a place from the given day: today's condition and five daily forecasts.
	 */
	private static JSONObject forecast(Object[] place, Calendar day) throws JSONException {
		double lat = (Double) place[4];
		double lon = (Double) place[5];
		int woeid = (Integer) place[1];
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);
		Random today = random(woeid, day);
		int dayOfYear = day.get(Calendar.DAY_OF_YEAR);

		JSONArray days = new JSONArray();
		int todayCode = 0;
		int todayMean = 0;
		for (int i = 0; i < 5; i++) {
			Random r = random(woeid, day);
			int month = day.get(Calendar.MONTH) + 1;
			boolean wet = month >= 5 && month <= 10;
			// Mean temperature: the yearly mean plus a seasonal swing that grows with latitude,
			// warmest in mid-July.
			double swing = Math.max(0, lat - 10) * 0.7 * Math.sin(2 * Math.PI * (day.get(Calendar.DAY_OF_YEAR) - 105) / 365.0);
			int mean = (int) Math.round((Integer) place[6] + swing) + r.nextInt(5) - 2;
			int kind = r.nextInt(4) + (wet ? 2 : 0);
			if (i == 0) {
				todayCode = kind;
				todayMean = mean;
			}
			days.put(new JSONObject().put("date", dateFormat.format(day.getTime()))
					.put("day", dayFormat.format(day.getTime())).put("code", String.valueOf(CODES[kind]))
					.put("high", String.valueOf(mean + (kind >= 4 ? 3 : 4))).put("low", String.valueOf(mean - 4))
					.put("text", TEXTS[kind]));
			day = (Calendar) day.clone();
			day.add(Calendar.DATE, 1);
		}

		JSONObject item = new JSONObject().put("condition", new JSONObject().put("code", String.valueOf(CODES[todayCode]))
						.put("date", days.getJSONObject(0).getString("date")).put("temp", String.valueOf(todayMean))
						.put("text", TEXTS[todayCode]))
				.put("forecast", days);
		return new JSONObject()
				.put("location", new JSONObject().put("city", place[2]).put("country", place[3]))
				.put("units", new JSONObject().put("distance", "km").put("pressure", "mb")
						.put("speed", "km/h").put("temperature", "C"))
				.put("wind", new JSONObject().put("speed", String.valueOf(3 + today.nextInt(25)))
						.put("direction", String.valueOf(10 * today.nextInt(36))))
				.put("atmosphere", new JSONObject().put("humidity", String.valueOf(55 + today.nextInt(40)))
						.put("pressure", String.valueOf(1005 + today.nextInt(15))))
				.put("astronomy", sun(lat, lon, dayOfYear))
				.put("item", item);
	}

	/**
	 * Sunrise and sunset in Vietnam time (UTC+7) from the day length at the latitude and the solar
	 * noon at the longitude, e.g. "6:01 am".
	 */
	private static JSONObject sun(double lat, double lon, int dayOfYear) throws JSONException {
		double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365.0);
		double hourAngle = Math.toDegrees(Math.acos(-Math.tan(Math.toRadians(lat)) * Math.tan(declination)));
		double noon = 12 * 60 + (105 - lon) * 4;
		return new JSONObject().put("sunrise", clock(noon - hourAngle * 4)).put("sunset", clock(noon + hourAngle * 4));
	}

	private static String clock(double minutes) {
		int m = (int) Math.round(minutes);
		int hour = m / 60 % 12 == 0 ? 12 : m / 60 % 12;
		return String.format(Locale.US, "%d:%02d %s", hour, m % 60, m < 12 * 60 ? "am" : "pm");
	}

	/**
	 * The seed is built from the woeid, the year and the day of year, so a place and day get the
	 * same answer on every request. For example, woeid 1252431 on day 45 of year Y seeds
	 * 125243100000 + 1000·Y + 45.
	 */
	private static Random random(int woeid, Calendar day) {
		return new Random(woeid * 100000L + day.get(Calendar.YEAR) * 1000L + day.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Escapes every non-ASCII character, so the app reads the text right whatever its default
	 * charset.
	 */
	private static String ascii(String json) {
		StringBuilder sb = new StringBuilder();
		for (char c : json.toCharArray()) {
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}
}
