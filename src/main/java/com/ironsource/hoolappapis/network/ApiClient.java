/*
 * Opens one connection per call with 15-second connect and read timeouts, adds the shared headers,
 * puts the query in the URL for non-POST methods or writes it as a UTF-8 form body for POST, and
 * reads the whole reply as UTF-8.
 */
package com.ironsource.hoolappapis.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the API's HTTP calls. Every call carries the headers that DataManager writes here.
 */
public final class ApiClient {

    /**
     * Shared by all calls and read as each request is built; an entry with a null value adds no
     * header.
     */
    public static final HashMap<String, String> headers = new HashMap<String, String>();

    /**
     * Returns the body of a 200 reply; any other status or a network failure throws.
     */
    static String send(String method, String url, String query) throws IOException {
        boolean post = "POST".equals(method);
        if (!post && query.length() > 0) {
            // Joins with ? or & depending on whether the URL already has a query: "a?x=1" with
            // "y=2" becomes "a?x=1&y=2".
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Anything but 200, other 2xx codes included, becomes an IOException carrying the
            // status, so the caller sees it as a failed call.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Status Code:" + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
