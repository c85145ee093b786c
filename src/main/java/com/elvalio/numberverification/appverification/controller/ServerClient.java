package com.elvalio.numberverification.appverification.controller;

import android.util.Log;

import com.elvalio.numberverification.constants.InfoSupplier;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Blocking request to the verification server: call it off the main thread. The server answers
 * {"status": true} or {"status": false}.
 */
public class ServerClient {

    /**
     * Fits a Kotlin { ok: Boolean -> } and a Java status -> {} lambda alike.
     */
    public interface Callback {
        void onResult(boolean status);
    }

    /**
     * Posts the fields, given as name, value, name, value..., form-encoded with the API key under
     * InfoSupplier's key tag. Any failure (no answer, a status other than 2xx, an unreadable
     * answer) reports false; nothing is thrown.
     */
    public static void post(String url, Callback callback, String... fields) {
        boolean status = false;
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                if (i > 0) form.append('&');
                form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty(InfoSupplier.getReveApiKeyTag(), InfoSupplier.getReveApiKey());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 == 2) {
                try (InputStream in = connection.getInputStream()) {
                    String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    status = new JSONObject(answer).getBoolean("status");
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.w("ServerClient", "request to " + url + " failed", e);
        }
        callback.onResult(status);
    }
}
