/*
 * Sends one JSON body by HTTP POST and reads the whole reply as a UTF-8 string, opening and
 * disconnecting a fresh connection on each call.
 */
package com.calculator.squaremeters.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonHttpClient {

    /**
     * POSTs the object as JSON and returns the response body. An error status throws.
     */
    public static String postJson(String url, JSONObject json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The bytes are UTF-8 to match the charset declared in the Content-Type header.
            out.write(json.toString().getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies up to 4096 bytes per read until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs both on success and when an IOException leaves the method, so the connection is
            // released either way.
            connection.disconnect();
        }
    }
}
