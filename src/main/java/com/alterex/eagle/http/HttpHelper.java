package com.alterex.eagle.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP for work that runs off the main thread, such as a PDF to show.
 */
public class HttpHelper {

	private static final int TIMEOUT = 1000 * 20;

	/**
	 * GETs url. The result's stream is null when the request fails or the status is not 2xx.
	 */
	public static HttpResult download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code / 100 == 2) {
				return new HttpResult(conn.getInputStream());
			}
			conn.disconnect();
			return new HttpResult(null);
		} catch (IOException e) {
			e.printStackTrace();
			return new HttpResult(null);
		}
	}

	public static class HttpResult {
		private InputStream inputStream;

		HttpResult(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		public InputStream getInputStream() {
			return inputStream;
		}
	}

}
