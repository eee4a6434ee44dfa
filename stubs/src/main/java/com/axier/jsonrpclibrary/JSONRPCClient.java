// Stand-in for the outside JSON-RPC client library (not served by any registry).
package com.axier.jsonrpclibrary;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class JSONRPCClient {
	private static final String TAG = "JSONRPCClient";
	private static final AtomicInteger ids = new AtomicInteger();
	private final String url;
	private boolean debug;
	private int soTimeout;
	private int connectionTimeout;

	private JSONRPCClient(String url) {
		this.url = url;
	}

	/**
	 * This stub ignores the version argument and always sends jsonrpc 2.0, whereas the library's
	 * create uses the given version to build the client.
	 */
	public static JSONRPCClient create(String url, JSONRPCParams.Versions version) {
		return new JSONRPCClient(url);
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setSoTimeout(int millis) {
		soTimeout = millis;
	}

	public void setConnectionTimeout(int millis) {
		connectionTimeout = millis;
	}

	public String callString(String method, Object... params) throws JSONRPCException {
		Object result = call(method, params);
		return result == JSONObject.NULL ? null : result.toString();
	}

	public int callInt(String method, Object... params) throws JSONRPCException {
		Object result = call(method, params);
		if (result instanceof Number)
			return ((Number) result).intValue();
		try {
			return Integer.parseInt(String.valueOf(result).trim());
		} catch (NumberFormatException e) {
			throw new JSONRPCException("Not an int: " + result, e);
		}
	}

	private Object call(String method, Object[] params) throws JSONRPCException {
		try {
			JSONObject request = new JSONObject().put("jsonrpc", "2.0").put("method", method)
					.put("params", toJson(params)).put("id", ids.incrementAndGet());
			if (debug)
				Log.d(TAG, "Request: " + request);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null)
				throw new IOException("HTTP " + conn.getResponseCode());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			String text = body.toString("UTF-8");
			if (debug)
				Log.d(TAG, "Response: " + text);
			JSONObject response = new JSONObject(text);
			if (!response.isNull("error")) {
				Object error = response.get("error");
				throw new JSONRPCException(error instanceof JSONObject
						? ((JSONObject) error).optString("message", error.toString()) : error.toString(), null);
			}
			return response.get("result");
		} catch (IOException | JSONException e) {
			throw new JSONRPCException(e.getMessage(), e);
		}
	}

	private static Object toJson(Object value) {
		if (value == null)
			return JSONObject.NULL;
		if (!value.getClass().isArray())
			return value;
		JSONArray array = new JSONArray();
		for (int i = 0; i < Array.getLength(value); i++)
			array.put(toJson(Array.get(value, i)));
		return array;
	}
}
