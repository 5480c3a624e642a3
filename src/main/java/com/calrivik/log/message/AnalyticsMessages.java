/*
 * Queues analytics events as JSON in a local database and uploads them in batches by HTTP POST on
 * a single background thread. Callers add events through enqueueEventMessage, which stores the row
 * and posts a flush request to the worker. The worker's handler then runs sendData, which
 * repeatedly reads a batch, posts it and removes the sent rows until the store is empty, a send
 * fails, or the cleanup count drops to zero. The upload address is resolved once and cached in
 * serverUrl. Access to the database adapter is serialized by locking on it, and one instance
 * exists per application context.
 */
package com.calrivik.log.message;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calrivik.log.GASDK2InnerFactory;
import com.calrivik.log.GASDKAPI;
import com.calrivik.log.GASDKFactory;
import com.calrivik.log.adapter.DbAdapter;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.exceptions.ConnectErrorException;
import com.calrivik.log.utils.GASDKLog;
import com.calrivik.log.utils.NetworkUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLProtocolException;

import org.json.JSONObject;

public class AnalyticsMessages {
   private static final String TAG = "GA.AnalyticsMessages";
   private static final String HOST = "api/bilog5/ga";
   private static final String DEFAULT_IP_URL = "http://203.0.113.10/api/bilog5/ga";
   /**
    * Holds one shared instance per application context; every read and write goes through
    * getInstance, which locks on this map.
    */
   private static final Map<Context, AnalyticsMessages> S_INSTANCES = new HashMap<>();
   private static final int FLUSH_QUEUE = 3;
   private static final int DELETE_ALL = 4;
   private final Context mContext;
   private final Worker mWorker;
   private final DbAdapter mDbAdapter;
   private String serverUrl;
   /**
    * Batch size passed to generateDataString, so at most this many stored events go into one
    * request.
    */
   private int iterms = 10;
   /**
    * Static, so every instance shares whichever value was read last from the manifest metadata.
    */
   public static boolean debug;

   private AnalyticsMessages(Context context) {
      this.mContext = context;
      this.mDbAdapter = DbAdapter.getInstance();
      this.mWorker = new Worker();
      this.getDebugMode(context);
   }

   /**
    * Reads the boolean "gasdk_debug" from the application's manifest metadata; if the metadata
    * bundle is absent, the chained call throws and the catch sets false.
    */
   private void getDebugMode(Context context) {
      try {
         debug = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("gasdk_debug");
      } catch (Exception e) {
         debug = false;
         e.printStackTrace();
      }

   }

   /**
    * Keying by getApplicationContext makes an Activity and its application resolve to the same
    * instance, so a short-lived context is never held in the map.
    */
   public static AnalyticsMessages getInstance(Context messageContext) {
      synchronized(S_INSTANCES) {
         Context appContext = messageContext.getApplicationContext();
         AnalyticsMessages ret;
         if (!S_INSTANCES.containsKey(appContext)) {
            ret = new AnalyticsMessages(appContext);
            S_INSTANCES.put(appContext, ret);
         } else {
            ret = S_INSTANCES.get(appContext);
         }

         return ret;
      }
   }

   /**
    * Storing and posting happen under the adapter lock; the flush message is posted even when
    * addJSON returns a negative result, so events queued earlier still get sent.
    */
   public void enqueueEventMessage(JSONObject message) {
      try {
         synchronized(this.mDbAdapter) {
            int ret = this.mDbAdapter.addJSON(message);
            if (ret < 0) {
               GASDKLog.d(TAG, "Failed to enqueue the event: " + message);
            }

            Message m = Message.obtain();
            m.what = FLUSH_QUEUE;
            this.mWorker.runMessage(m);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Deletion runs on the worker thread, so it is ordered after any flush that was already posted.
    */
   public void deleteAll() {
      Message m = Message.obtain();
      m.what = DELETE_ALL;
      this.mWorker.runMessage(m);
   }

   private void sendData() {
      if (!NetworkUtil.isNetworkConnected(this.mContext)) {
         GASDKLog.i(TAG, "Please check your network \uff01\uff01\uff01");
      } else {
         // The value 100 only lets the loop start; afterwards count holds what cleanupEvents
         // returns, and the loop stops when that is zero or below.
         int count = 100;

         while (count > 0) {
            boolean deleteEvents = true;
            String[] dbItems;
            synchronized (this.mDbAdapter) {
               dbItems = this.mDbAdapter.generateDataString("events", this.iterms);
            }
            // A null batch ends the flush without touching the store.
            if (dbItems == null) {
               return;
            }
            // dbItems[0] is the id used as the cleanup bound, and dbItems[1] is the request body
            // used by sendHttpRequest.
            String lastId = dbItems[0];
            GASDKLog.i(TAG, "sendData: ================>>" + this.mDbAdapter.cacheItems());
            try {
               this.sendHttpRequest(dbItems);
            } catch (ConnectErrorException e) {
               deleteEvents = false;
               GASDKLog.i(TAG, "Connection error: " + e.getMessage());
            } catch (Exception e) {
               deleteEvents = false;
               e.printStackTrace();
            } finally {
               // Sent events are removed and the loop goes on with what is left; on failure they stay queued
               if (deleteEvents) {
                  count = this.mDbAdapter.cleanupEvents(lastId);
               } else {
                  count = 0;
               }
            }
         }
      }
   }

   /**
    * Resolves the address only while serverUrl is empty: the config base URL first, then the base
    * URL of the first registered SDK instance, then BaseUrl.INTERNAL; HOST is appended once and
    * the result is cached for later batches.
    */
   private void sendHttpRequest(String[] dbItems) throws ConnectErrorException {
      String requestData = dbItems[1];
      if (TextUtils.isEmpty(this.serverUrl)) {
         if (GASDKFactory.config != null) {
            this.serverUrl = GASDKFactory.config.getBaseUrl().getBaseUrl();
         }

         if (TextUtils.isEmpty(this.serverUrl)) {
            Iterator<Map.Entry<String, GASDKAPI>> iterator = GASDK2InnerFactory.sdkInstanceMap.entrySet().iterator();
            if (iterator.hasNext()) {
               Map.Entry<String, GASDKAPI> en = iterator.next();
               this.serverUrl = en.getValue().bartonInitConfig.getBaseUrl().getBaseUrl();
            }
         }
         this.serverUrl = (this.serverUrl == null ? BaseUrl.INTERNAL.getBaseUrl() : this.serverUrl) + HOST;
      }

      this.sendHttpRequest(this.serverUrl, requestData);
   }

   /**
    * Posts the body and logs the response; any failure surfaces as ConnectErrorException, which
    * sendData treats as a reason to keep the batch queued.
    */
   private void sendHttpRequest(String reportUrl, String reportMsg) throws ConnectErrorException {
      GASDKLog.i(TAG, "--------------------------------- server url:" + reportUrl + "\n");
      long start = System.currentTimeMillis();
      BufferedOutputStream out = null;
      OutputStream outputStream = null;
      InputStream in = null;
      HttpURLConnection connection = null;

      try {
         URL url = new URL(reportUrl);
         connection = (HttpURLConnection)url.openConnection();
         if (connection != null) {
            // Redirects are not followed, so a 3xx response is read as it stands and, being below
            // 500, counts as delivered.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.connect();
            outputStream = connection.getOutputStream();
            out = new BufferedOutputStream(outputStream);
            out.write(reportMsg.getBytes("UTF-8"));
            out.flush();

            // For error statuses such as 404, getInputStream throws FileNotFoundException; reading
            // the error stream instead still yields a body and a code for logging.
            try {
               in = connection.getInputStream();
            } catch (FileNotFoundException e) {
               in = connection.getErrorStream();
            }

            byte[] response = this.slurp(in);
            in.close();
            String responseBody = new String(response, "UTF-8");
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
               GASDKLog.printJson(TAG, reportMsg, "invalid message");
            }

            GASDKLog.d(TAG, "sendHttpRequest your report msg is : \n");
            GASDKLog.d(TAG, "\n========================================GA Log========================================\n" + reportMsg);
            GASDKLog.d(TAG, "\n========================================GA Log========================================\n\n");
            Log.i(TAG, String.format(Locale.CHINA, "---------------------------------ret_content: %s", responseBody));
            Log.i(TAG, String.format(Locale.CHINA, "---------------------------------ret_code: %d", responseCode));
            Log.i(TAG, String.format(Locale.CHINA, "---------------------------------time: %d", System.currentTimeMillis() - start));
            // Only 5xx statuses count as failure. A 400 or 404 is logged as an invalid message but
            // returns normally, so sendData deletes those events.
            if (responseCode >= 500) {
               throw new IOException("ret_code: " + responseCode);
            }
         } else {
            // This branch also returns normally, so the batch is treated as sent.
            GASDKLog.i(TAG, String.format("can not connect %s, it shouldn't happen", url.toString()));
         }

         return;
      } catch (Exception e) {
         e.printStackTrace();
         // Network-level failures of a cleartext address are retried once through the fallback address
         String fallbackUrl = System.getProperty("ludo.url.analytics.fallback", DEFAULT_IP_URL);
         if ((e instanceof UnknownHostException || e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof UnknownServiceException || e instanceof SSLProtocolException) && !reportUrl.startsWith("https:") && !reportUrl.equals(fallbackUrl)) {
            this.sendHttpRequest(fallbackUrl, reportMsg);
            return;
         }

         throw new ConnectErrorException(e);
      } finally {
         // Runs after both return and throw, closing this attempt's resources even after the
         // nested fallback call has finished.
         this.closeStream(out, outputStream, in, connection);
      }
   }

   /**
    * Reads to end of stream in 8 KB chunks and returns all bytes; closing the stream is left to
    * the caller.
    */
   private byte[] slurp(InputStream inputStream) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] data = new byte[8192];

      int nRead;
      while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
         buffer.write(data, 0, nRead);
      }

      buffer.flush();
      return buffer.toByteArray();
   }

   /**
    * Each resource is closed in its own try block, so a failure on one is logged without skipping
    * the rest.
    */
   private void closeStream(BufferedOutputStream out, OutputStream outputStream, InputStream in, HttpURLConnection connection) {
      if (out != null) {
         try {
            out.close();
         } catch (Exception e) {
            GASDKLog.i(TAG, e.getMessage());
         }
      }

      if (outputStream != null) {
         try {
            outputStream.close();
         } catch (Exception e) {
            GASDKLog.i(TAG, e.getMessage());
         }
      }

      if (in != null) {
         try {
            in.close();
         } catch (Exception e) {
            GASDKLog.i(TAG, e.getMessage());
         }
      }

      if (connection != null) {
         try {
            connection.disconnect();
         } catch (Exception e) {
            GASDKLog.i(TAG, e.getMessage());
         }
      }

   }

   /**
    * Owns one HandlerThread, so flush and delete requests run one at a time, in posting order.
    */
   private class Worker {
      private static final String TAG = "GA.AnalyticsMessages";
      private final Object mHandlerLock;
      private Handler mHandler;

      Worker() {
         this.mHandlerLock = new Object();
         // The second argument is the thread priority passed to HandlerThread.
         HandlerThread thread = new HandlerThread("com.gasdk.worker", 1);
         thread.start();
         this.mHandler = new AnalyticsMessageHandler(thread.getLooper());
      }

      void runMessage(Message msg) {
         // The lock makes the null check and the send one step with respect to other callers of
         // runMessage.
         synchronized(this.mHandlerLock) {
            if (this.mHandler == null) {
               GASDKLog.i(TAG, "Dead worker dropping a message: " + msg.what);
            } else {
               this.mHandler.sendMessage(msg);
            }

         }
      }

      private class AnalyticsMessageHandler extends Handler {
         AnalyticsMessageHandler(Looper looper) {
            super(looper);
         }

         /**
          * Catching RuntimeException keeps one failing flush from killing the looper thread, so
          * later messages are still handled.
          */
         @Override
         public void handleMessage(Message msg) {
            try {
               if (msg.what == FLUSH_QUEUE) {
                  AnalyticsMessages.this.sendData();
               } else if (msg.what == DELETE_ALL) {
                  try {
                     AnalyticsMessages.this.mDbAdapter.deleteAllEvents();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               } else {
                  GASDKLog.i(TAG, "Unexpected message received by SensorsData worker: " + msg);
               }
            } catch (RuntimeException e) {
               GASDKLog.i(TAG, "Worker threw an unhandled exception :" + e);
            }

         }
      }
   }
}
