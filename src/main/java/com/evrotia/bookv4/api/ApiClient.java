package com.evrotia.bookv4.api;

import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.FileUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The HTTP client of the book API. A path is resolved against ApiUrl.url_domain when it is
 * used, so a new url_domain reaches every later request; an absolute URL stays as it is.
 * In a URL, parameter values stand as the callers give them (callers URL-encode the values that
 * need it; only what may not stand in a URL is escaped); a POST body encodes every value. The
 * server answers {"Success","ErrorMsg","Content"}; Content comes back as text, a nested JSON
 * value as its JSON text.
 */
public class ApiClient {
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * GET of a Result. The code gives no meaning to {@code secure}; the request is the same
	 * either way.
	 */
	public static Result http_get(String url, Map<String, Object> params, boolean secure) throws AppException {
		return http_get(url, params, secure, true);
	}

	/**
	 * GET; with isResult false the body is not a Result but the page itself (an HTML page
	 * cached by WebViewCache), handed back as Content of a successful Result.
	 */
	public static Result http_get(String url, Map<String, Object> params, boolean secure, boolean isResult)
			throws AppException {
		HttpURLConnection conn = open(_MakeURL(url, params));
		String body = read(conn);
		if (!isResult) {
			Result page = new Result();
			page.Success = true;
			page.Content = body;
			return page;
		}
		return parse(body);
	}

	/**
	 * POST of the parameters as a form; the body encodes every value, so a crash log arrives
	 * whole. The only caller sends no files.
	 */
	public static Result _post(String url, Map<String, Object> params, Map<String, File> files) throws AppException {
		HttpURLConnection conn = open(_MakeURL(url, null));
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(query(params, true).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			conn.disconnect();
			throw new AppException("POST " + url, e);
		}
		return parse(read(conn));
	}

	/**
	 * The full URL of a request: the path resolved against ApiUrl.url_domain, then the
	 * parameters, after "&" when the path already holds a query.
	 */
	public static String _MakeURL(String url, Map<String, Object> params) {
		String full;
		try {
			full = new URL(new URL(ApiUrl.url_domain), url).toString();
		} catch (IOException e) {
			full = url;
		}
		String query = query(params, false);
		if (query.length() == 0) {
			return full;
		}
		if (full.indexOf('?') < 0) {
			return full + "?" + query;
		}
		return full.endsWith("?") || full.endsWith("&") ? full + query : full + "&" + query;
	}

	private static String query(Map<String, Object> params, boolean encode) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : String.valueOf(e.getValue());
				try {
					sb.append(e.getKey()).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
				} catch (UnsupportedEncodingException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws AppException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(quoteIllegal(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			return conn;
		} catch (IOException e) {
			throw new AppException(url, e);
		}
	}

	/**
	 * Percent-encodes what may not stand in a URL (spaces, non-ASCII text of values the callers
	 * send unencoded) and leaves the callers' own %-escapes alone.
	 */
	private static String quoteIllegal(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws AppException {
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new AppException("HTTP " + code + " " + conn.getURL(), null);
			}
			return FileUtils.ReadTxtFile(conn.getInputStream());
		} catch (IOException e) {
			throw new AppException(String.valueOf(conn.getURL()), e);
		} finally {
			conn.disconnect();
		}
	}

	private static Result parse(String body) throws AppException {
		try {
			JsonObject json = JsonParser.parseString(body).getAsJsonObject();
			Result result = new Result();
			result.Success = json.has("Success") && json.get("Success").getAsBoolean();
			result.ErrorMsg = text(json.get("ErrorMsg"));
			result.Content = text(json.get("Content"));
			return result;
		} catch (RuntimeException e) {
			throw new AppException("not a result: " + body, e);
		}
	}

	private static String text(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
