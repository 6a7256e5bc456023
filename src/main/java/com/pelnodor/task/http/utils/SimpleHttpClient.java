/*
 * Sends HTTP requests through a new Apache DefaultHttpClient on each call and returns the response
 * body as a String, or null when anything fails. doHttpRq posts the given pairs as a URL-encoded
 * form. doGetRq issues a GET and keeps the body only when the status is 200.
 */
package com.pelnodor.task.http.utils;

import com.pelnodor.utils.CDLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SimpleHttpClient {

	/**
	 * Reads the body line by line, so every line ends with exactly one newline, including the
	 * last, and \r\n endings become \n. The status code is not checked here.
	 */
	public static String doHttpRq(final String pUrl,
			final List<NameValuePair> pPostParameters) {

		BufferedReader reader = null;
		String resultStr = null;

		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost postRq = new HttpPost(pUrl);
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
					pPostParameters);
			postRq.setEntity(urlEncodedFormEntity);

			HttpResponse httpResponse = httpClient.execute(postRq);
			InputStream inputStream = httpResponse.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(inputStream));

			StringBuffer string = new StringBuffer("");

			String lineStr = "";

			while ((lineStr = reader.readLine()) != null) {
				string.append(lineStr + '\n');
			}
			reader.close();
			resultStr = string.toString();
		} catch (Exception e) {
			// Any failure, from encoding the form to reading the stream, leaves resultStr null,
			// and that null is what the caller receives.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultStr;
	}
	
	/**
	 * http的get请求
	 *
	 * @param param
	 * @return
	 */
	public static String doGetRq(String param) {
		HttpGet httpRequest = new HttpGet(param);
		String strResult = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// For any other status the body is never read, and null is returned.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				CDLog.e("1doGetRq strResult=" + strResult);
			}
			CDLog.e("2doGetRq strResult=" + strResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
}
