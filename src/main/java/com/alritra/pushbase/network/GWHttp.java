/*
 * Builds and sends one HTTP request through HttpURLConnection as a fluent chain: connect opens the
 * connection, the setters store options in fields, execute applies them and writes any body, and
 * getBody reads the reply and then disconnects. Options reach the connection only inside execute,
 * so setters called after it do not change the request. Each instance wraps a single connection
 * and serves one request, since getBody disconnects it.
 */
package com.alritra.pushbase.network;

import com.alritra.pushbase.util.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class GWHttp {

    /**
     * Static, so every instance shares it; it holds the URL from the most recent connect call, and
     * getBody logs this value.
     */
    private static String connectUrl;
    private HttpURLConnection connection;

    private Charset charset = Charset.forName("UTF-8");
    private int readTimeout = 10000;
    private int connectTimeout = 10000;
    private String method = "GET";
    private boolean doInput = true;
    /**
     * Stays null unless setHeaders sees a Cookie key; execute skips header setup while it is null.
     */
    private Map<String, String> headers = null;
    /**
     * Request body as text; null means execute writes nothing.
     */
    private String data = null;

    private GWHttp() {

    }

    private GWHttp(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * openConnection does not contact the server yet; the cast requires an http or https URL.
     */
    public static GWHttp connect(String httpUrl) throws IOException {
        connectUrl = httpUrl;
        URL url = new URL(httpUrl);
        return new GWHttp((HttpURLConnection) url.openConnection());
    }

    public GWHttp setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public GWHttp setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public GWHttp setMethod(String method) {
        this.method = method;
        return this;
    }

    /**
     * Only the Cookie entry is kept and every other header is dropped; a map without Cookie leaves
     * earlier headers unchanged, and a null map throws NullPointerException.
     */
    public GWHttp setHeaders(Map<String, String> headers) {
        if (headers.containsKey("Cookie")) {
            this.headers = new HashMap<>();
            this.headers.put("Cookie", headers.get("Cookie"));
        }
        return this;
    }

    public GWHttp setDoInput(boolean isSupportInput) {
        this.doInput = isSupportInput;
        return this;
    }

    public GWHttp setCharset(String charset) {
        this.charset = Charset.forName(charset);
        return this;
    }

    /**
     * A String is stored as is and a Map becomes key=value pairs; any other type is ignored and
     * the earlier data stays.
     */
    public GWHttp setData(Object data) {
        if (data == null) {
            return this;
        }
        if (data instanceof String) {
            this.data = (String) data;
        } else if (data instanceof Map) {
            @SuppressWarnings({"unchecked"})
            Map<String, Object> dataMap = (Map<String, Object>) data;
            StringBuilder sb = new StringBuilder();
            for (Object key : dataMap.keySet()) {
                sb.append(key + "=" + dataMap.get(key) + "&");
            }
            String result = sb.toString();
            // Drops the trailing ampersand: for a map {a=1, b=2} the builder holds a=1&b=2& and
            // the stored data is a=1&b=2, in the map's iteration order. An empty map gives an
            // empty string.
            this.data = result.substring(0, sb.length() > 0 ? sb.length() - 1 : sb.length());
        }
        return this;
    }

    public GWHttp execute() throws IOException {
        if (headers != null) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }
        }
        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(connectTimeout);
        // Upper-casing lets callers pass lowercase names such as post; setRequestMethod rejects
        // unknown methods with ProtocolException.
        connection.setRequestMethod(method.toUpperCase());
        connection.setDoInput(doInput);


        // A GET never sends a body, even when data is set.
        if (data != null && !method.equalsIgnoreCase("GET")) {
            // Must come before getOutputStream, which refuses to give a stream while doOutput is
            // false.
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream,
                    charset));
            writer.write(data);
            writer.flush();
            writer.close();
        }
        // After getOutputStream has connected this does nothing; for a GET it is what opens the
        // link.
        connection.connect();
        return this;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    /**
     * The optional first argument names the charset for decoding the reply, UTF-8 when absent; the
     * charset from setCharset applies only to the request body.
     */
    public String getBody(String... charset) {
        String charsetName = charset.length > 0 ? charset[0] : "UTF-8";
        InputStream msgStream;
        String line;
        StringBuilder msgSb;
        try {
            msgStream = connection.getInputStream();
            BufferedReader msgReader = new BufferedReader(new InputStreamReader(msgStream,
                    charsetName));
            line = msgReader.readLine();
            msgSb = new StringBuilder();
            // readLine strips line breaks, so a multi-line reply is returned joined into one line.
            while (line != null) {
                msgSb.append(line);
                line = msgReader.readLine();
            }
            LogUtils.i("GWHttp URl : " + connectUrl);
            LogUtils.i("GWHttp request params : " + data);
            LogUtils.i("GWHttp response : " + msgSb.toString());
            return msgSb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i("GWHttp response : ERROR");
            // Any read failure returns null, including an error status that makes getInputStream
            // throw, so callers must check for null.
            return null;
        } finally {
            // Runs on success and failure alike, so the connection cannot be used again after
            // getBody.
            connection.disconnect();
        }
    }
}
