// Small replacement for loopj 1.4.8's RequestParams: the same form encoding for AsyncHttpClient (getEntity, getParamString), plus get(String), which the app calls and no loopj release has.
package com.loopj.android.http;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private static final String ENCODING = "UTF-8";

    /** Each key keeps its values in order: put replaces them, add appends one. */
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

    public RequestParams() {
    }

    public synchronized void put(String key, String value) {
        if (key != null && value != null) {
            List<String> values = new ArrayList<String>();
            values.add(value);
            params.put(key, values);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    /** An array goes as one key[] field per item, as loopj encodes it. */
    public void put(String key, Object value) {
        if (value instanceof Object[]) {
            remove(key + "[]");
            for (Object item : (Object[]) value) {
                add(key + "[]", String.valueOf(item));
            }
        } else if (value != null) {
            put(key, value.toString());
        }
    }

    public synchronized void add(String key, String value) {
        if (key != null && value != null) {
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<String>();
                params.put(key, values);
            }
            values.add(value);
        }
    }

    /** The first value under key, or null. */
    public synchronized String get(String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public synchronized void remove(String key) {
        params.remove(key);
    }

    /** The form body AsyncHttpClient sends for POST and PUT. */
    public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
        return new UrlEncodedFormEntity(getParamsList(), ENCODING);
    }

    /** The query string AsyncHttpClient appends for GET and DELETE. */
    protected String getParamString() {
        return URLEncodedUtils.format(getParamsList(), ENCODING);
    }

    protected synchronized List<BasicNameValuePair> getParamsList() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                list.add(new BasicNameValuePair(entry.getKey(), value));
            }
        }
        return list;
    }

    @Override
    public synchronized String toString() {
        StringBuilder result = new StringBuilder();
        for (BasicNameValuePair pair : getParamsList()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(pair.getName()).append("=").append(pair.getValue());
        }
        return result.toString();
    }
}
