/*
 * Performs one HTTP call off the main thread. doInBackground opens mUrl with mMethod, writes
 * mParam as a UTF-8 body when it is non-empty, and reads the whole reply as UTF-8 text.
 * onPostExecute passes that text to the observer on the UI thread. Any exception, including a
 * status of 400 or above that makes getInputStream throw, yields null for the observer.
 */
package com.evmelin.wclm1041.request;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends param as the body of one HTTP request and hands the answer's text (null on failure) back. */
public class RequestTask extends AsyncTask<String, Integer, String> {

    private RequestTaskInterface mTaskObserver;
    private String mUrl;
    private String mParam;
    private String mMethod;

    public RequestTask(RequestTaskInterface requestTaskInterface, String url, String param,
                       String method, Context context) {
        this.mTaskObserver = requestTaskInterface;
        this.mUrl = url;
        this.mParam = param;
        this.mMethod = method;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setRequestMethod(mMethod);
            // Allows 10 s to connect and 10 s per read, so a stalled server ends in an exception
            // and a null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // setDoOutput must come before getOutputStream. A null or empty param sends no body at
            // all.
            if (mParam != null && mParam.length() > 0) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(mParam.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            conn.disconnect();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, and result is null on any failure, so postExecute must accept
        // null.
        mTaskObserver.postExecute(result);
    }
}
