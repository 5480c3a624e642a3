/*
 * Sends JSON POST requests to the feature service and delivers the outcome to a callback on the
 * main thread. post opens a connection to the manager's current base URL plus a path, applies
 * timeouts and common headers, writes the request map as UTF-8 JSON, and reads the body as a JSON
 * object when the status is 200. Any other status or any exception triggers a recursive retry with
 * one fewer retry left; when none remain, the callback receives a failure code. All network I/O,
 * retries included, blocks the calling thread.
 */
package com.alritra.remoteconfig.net;

import android.os.Handler;
import android.os.Looper;

import com.alritra.remoteconfig.Constant;
import com.alritra.remoteconfig.RemoteConfigManager;
import com.alritra.remoteconfig.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetchHttpClient {

    private final String projectId;
    private final long connectTimeoutInSeconds;

    public ConfigFetchHttpClient(String projectId, long connectTimeoutInSeconds) {
        this.projectId = projectId;
        this.connectTimeoutInSeconds = connectTimeoutInSeconds;
    }

    /**
     * Returns null when the URL is malformed or cannot be opened; post then fails on first use of
     * the connection and follows its exception path.
     */
    HttpURLConnection createHttpURLConnection(String path) {

        try {
            URL url = new URL(getUrl(path));
            return (HttpURLConnection) url.openConnection();
        } catch (IOException exc) {
            exc.printStackTrace();
        }

        return null;
    }

    /**
     * 发送POST请求，失败时重试，重试次数用尽后回调失败
     *
     * @param retryCount 剩余重试次数
     */
    void post(Map<String, Object> request, String path, int retryCount, HandleCallback.Base handleCallback) {

        HttpURLConnection urlConnection = createHttpURLConnection(path);

        // Used only to log the elapsed time of a successful request.
        long startTime = System.currentTimeMillis();

        try {
            setUpUrlConnection(urlConnection);
            urlConnection.setRequestMethod("POST");

            JSONObject jsonObject = new JSONObject(request);
            String requestBodyString = jsonObject.toString();
            LogUtils.i(String.format(Locale.CHINA, "---------------------------------requestUrl: %s", urlConnection.getURL().toString()));
            LogUtils.i(String.format(Locale.CHINA, "---------------------------------requestBodyString: %s", requestBodyString));
            byte[] postData = requestBodyString.getBytes(StandardCharsets.UTF_8);

            setRequestBody(urlConnection, postData);
            urlConnection.connect();
            // Blocks until the response headers arrive, bounded by the read timeout set in
            // setUpUrlConnection.
            int ret_code = urlConnection.getResponseCode();
            LogUtils.i(String.format(Locale.CHINA, "---------------------------------ret_code: %d", ret_code));
            if (ret_code == HttpURLConnection.HTTP_OK) {
                // The body must parse as a JSON object; a non-JSON body throws JSONException,
                // which the catch below handles like any other failure, and the callback receives
                // the object's re-serialized text.
                String ret_content = getResponseBody(urlConnection).toString();
                LogUtils.i(String.format(Locale.CHINA, "---------------------------------ret_content: %s", ret_content));
                long postTime = System.currentTimeMillis();
                LogUtils.i(String.format(Locale.CHINA, "---------------------------------time: %d", (postTime - startTime)));
                // The callback runs on the main looper, and its null check happens there rather
                // than here.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (handleCallback != null) {
                        handleCallback.onComplete(HandleCallback.HANDLE_CODE_NET_SUCCESS, ret_content);
                    }
                });
            } else {
                // Retries recurse on the same thread, so retryCount 2 allows up to 3 attempts in
                // total before the failure callback.
                if (retryCount > 0) {
                    post(request, path, --retryCount, handleCallback);
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (handleCallback != null) {
                            // A non-200 status on the last attempt reports HANDLE_CODE_NET_FAILED,
                            // while an exception on the last attempt reports
                            // HANDLE_CODE_OTHER_FAILED.
                            handleCallback.onComplete(HandleCallback.HANDLE_CODE_NET_FAILED, Constant.NET_FAILED);
                        }
                    });
                }
            }

        } catch (Exception exc) {
            LogUtils.e(exc.getMessage());
            if (retryCount > 0) {
                post(request, path, --retryCount, handleCallback);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (handleCallback != null) {
                        handleCallback.onComplete(HandleCallback.HANDLE_CODE_OTHER_FAILED, Constant.OTHER_FAILED);
                    }

                });
            }
        } finally {
            // Each attempt releases its own connection, including attempts that started a
            // recursive retry; errors while closing the input stream are ignored.
            if (urlConnection != null) {
                urlConnection.disconnect();
                try {
                    urlConnection.getInputStream().close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    /**
     * 设置urlConnection属性值
     */
    private void setUpUrlConnection(HttpURLConnection httpURLConnection) {
        httpURLConnection.setDoOutput(true);
        // Seconds are converted to milliseconds and cast to int, e.g. 10 becomes 10000; connect
        // and read share the same limit.
        httpURLConnection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(connectTimeoutInSeconds));
        httpURLConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(connectTimeoutInSeconds));

        setCommonRequestHeaders(httpURLConnection);

    }

    /**
     * @return Url + path
     */
    private String getUrl(String path) {

        // Read on every request, so a change of the manager's base URL or of the override property
        // takes effect on the next call.
        return RemoteConfigManager.getIns().getAbBaseUrl().getBaseUrl().concat(path);
    }

    private void setCommonRequestHeaders(HttpURLConnection httpURLConnection) {
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("ga_project_id", projectId);
        // The token is read from the manager each time, so a refreshed token applies to the next
        // request.
        httpURLConnection.setRequestProperty("SdkAuthorization", RemoteConfigManager.getIns().jwtToken);
        LogUtils.i((String.format(Locale.CHINA, "---------------------------------requestHeaders:ga_project_id： %s  ", projectId)));
    }

    private void setCustomRequestHeaders(HttpURLConnection httpURLConnection, Map<String, String> customHttpHeaders) {

        for (Map.Entry<String, String> eachHeader : customHttpHeaders.entrySet()) {
            httpURLConnection.setRequestProperty(eachHeader.getKey(), eachHeader.getValue());
        }
    }

    private void setRequestBody(HttpURLConnection httpURLConnection, byte[] body) {
        // Declares the exact body length up front, which must happen before the output stream is
        // opened; a write failure is only printed here.
        httpURLConnection.setFixedLengthStreamingMode(body.length);
        OutputStream outputStream;

        try {
            outputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
            outputStream.write(body);
            outputStream.flush();
            outputStream.close();
        } catch (IOException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Reads the whole stream character by character as UTF-8, then parses it, throwing
     * JSONException if the text is not a JSON object.
     */
    private JSONObject getResponseBody(URLConnection urlConnection) throws IOException, JSONException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder stringBuilder = new StringBuilder();

        int ch;
        while ((ch = bufferedReader.read()) != -1) {
            stringBuilder.append((char) ch);
        }

        return new JSONObject(stringBuilder.toString());
    }
}
