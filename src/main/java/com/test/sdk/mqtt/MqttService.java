/*
 * Runs the MQTT client inside a bound Android service whose lifetime follows the binding made
 * through MqttHelper. startService binds with auto-create; binding triggers initMqtt, which builds
 * the client on MqttHelper's pool and connects asynchronously, and unbinding triggers closeMqtt.
 * The static connection hands the service instance to MqttHelper when the bind is delivered and
 * clears it when the service goes away. Broker events come in through a callback object that
 * passes each one back to MqttHelper on the pool. Payloads cross this boundary as Base64 text in
 * both directions.
 */
package com.test.sdk.mqtt;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.test.sdk.LogUtils;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttService extends Service {
    private static final String LOG_TAG = MqttService.class.getSimpleName();

    /**
     * Written on a pool thread by initMqtt and read from other threads by publish, subscribe and
     * the connection check; stays null until setup reaches client creation.
     */
    private volatile MqttAndroidClient mqttAndroidClient;
    private MqttClient mqttClient;

    /**
     * Host names listed here are rejected by the TLS host name check; it starts with no entries,
     * so by default only the platform verifier decides.
     */
    private static String[] verify_host_name_array = new String[0];

    public MqttService() {
    }

    @Override
    public void onCreate() {
        LogUtils.i(LOG_TAG + " onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i(LOG_TAG + " onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(LOG_TAG + " onBind");
        // Setup is only queued here, so the binder is returned before the client exists or
        // connects.
        initMqtt();
        return new MqttServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.i(LOG_TAG + " onUnbind");
        // onUnbind runs once every client has unbound, so the broker link ends together with the
        // binding.
        closeMqtt();
        return super.onUnbind(intent);
    }

    public class MqttServiceBinder extends Binder {
        public MqttService getService() {
            return MqttService.this;
        }
    }

    /**
     * Static so that bind and unbind use the same object, which unbindService needs in order to
     * match the earlier bindService.
     */
    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i(LOG_TAG + " startService - onServiceConnected " + name);
            MqttHelper.getInstance().setConnected(true);
            // The cast holds because onBind only ever returns MqttServiceBinder.
            MqttHelper.getInstance().setMqttService(((MqttServiceBinder)service).getService());
            MqttHelper.getInstance().setBind(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.i(LOG_TAG + " startService - onServiceDisconnected " + name);
            MqttHelper.getInstance().setConnected(false);
            MqttHelper.getInstance().setMqttService(null);
            MqttHelper.getInstance().setBind(false);
        }
    };

    public static void startService() {
        LogUtils.i(LOG_TAG + " startService");
        // bindService returns whether the bind was accepted; the service instance arrives later
        // through onServiceConnected. A null activity here throws.
        boolean result = MqttHelper.getInstance().getActivity().bindService(new Intent(MqttHelper.getInstance().getActivity(), MqttService.class), connection, BIND_AUTO_CREATE);
        MqttHelper.getInstance().setBind(result);
    }

    public static void stopService() {
        LogUtils.i(LOG_TAG + " stopService");
        // unbindService does not deliver onServiceDisconnected, so the flags and the service are cleared here.
        MqttHelper.getInstance().setConnected(false);
        MqttHelper.getInstance().setMqttService(null);
        if (MqttHelper.getInstance().isBind()) {
            MqttHelper.getInstance().getActivity().unbindService(connection);
            MqttHelper.getInstance().setBind(false);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.i(LOG_TAG + " onDestroy");
        super.onDestroy();
    }

    /**
     * Exceptions from either step are printed only, so callers never see a failed close.
     */
    public void closeMqtt() {
        LogUtils.i(LOG_TAG + " closeMqtt");
        try {
            // Resources are unregistered before disconnecting; a null client, when setup never
            // reached client creation, skips both steps.
            if (mqttAndroidClient != null) {
                mqttAndroidClient.unregisterResources();
            }
            if (mqttAndroidClient != null) {
                mqttAndroidClient.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initMqtt() {

        MqttHelper.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.i(LOG_TAG + " initMqtt: " + MqttHelper.getInstance().getActivity());

                    MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
                    // Automatic reconnect with a persistent session lets the broker keep the
                    // session for this client id across drops; keep-alive is 6 seconds and the
                    // connect timeout 18 seconds.
                    mqttConnectOptions.setAutomaticReconnect(true);
                    mqttConnectOptions.setCleanSession(false);
                    mqttConnectOptions.setKeepAliveInterval(6);
                    mqttConnectOptions.setConnectionTimeout(18);
                    if (MqttHelper.getInstance().getServerUri().contains("wss")) {
                        LogUtils.i(LOG_TAG + " initMqtt setSocketFactory");
                        try {
                            // TLS context backed by the platform's default trust store
                            final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                            sslContext.init(null, null, new SecureRandom());
                            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                            mqttConnectOptions.setSocketFactory(sslSocketFactory);
                            mqttConnectOptions.setSSLHostnameVerifier(new HostnameVerifier() {
                                @Override
                                public boolean verify(String hostname, SSLSession session) {
                                    LogUtils.v(LOG_TAG + " initMqtt HostnameVerifier hostname: " + hostname);
                                    // Passes only when the host is not in verify_host_name_array
                                    // and the platform's default verifier accepts it; an empty
                                    // name fails before either check.
                                    if(TextUtils.isEmpty(hostname)) {
                                        return false;
                                    }
                                    return !Arrays.asList(verify_host_name_array).contains(hostname)
                                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                                }
                            });
                        } catch (Exception ex) {
                            LogUtils.i(LOG_TAG + " initMqtt setSocketFactory Exception: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }

                    MqttCallbackExtended mqttCallbackExtended = new MqttCallbackExtended() {
                        @Override
                        public void connectComplete(final boolean reconnect, final String serverURI) {
                            // Each event is forwarded on the pool so the Utils call does not run
                            // on the client's callback thread. The reconnect flag separates a
                            // success after an automatic reconnect from the first connect.
                            MqttHelper.getInstance().getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (reconnect) {
                                        LogUtils.i(LOG_TAG + " MqttCallbackExtended connectComplete - Reconnected to : " + serverURI);
                                        MqttHelper.getInstance().reconnectCallback();
                                    } else {
                                        LogUtils.i(LOG_TAG + " MqttCallbackExtended connectComplete - Connected to: " + serverURI);
                                        MqttHelper.getInstance().connectSuccessCallback();
                                    }
                                }
                            });
                        }

                        @Override
                        public void connectionLost(Throwable cause) {
                            // cause may be null; the close event is forwarded in every case.
                            if (cause != null) {
                                try {
                                    LogUtils.i(LOG_TAG + " MqttCallbackExtended connectionLost - The Connection was lost. cause: " + cause.getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            MqttHelper.getInstance().getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    MqttHelper.getInstance().closeCallback();
                                }
                            });
                        }

                        @Override
                        public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                            // The log converts the payload with the platform's default charset,
                            // while the forwarded copy keeps the raw bytes.
                            LogUtils.i(LOG_TAG + " MqttCallbackExtended messageArrived - topic: " + topic + ", Incoming message: " + new String(message.getPayload()));
                            MqttHelper.getInstance().getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Base64.DEFAULT wraps long output and ends with a newline, so
                                    // the two-byte payload of hi becomes aGk= followed by a line
                                    // break.
                                    String msg = Base64.encodeToString(message.getPayload(), Base64.DEFAULT);
                                    MqttHelper.getInstance().messageArrivedCallback(topic, msg);
                                }
                            });
                        }

                        @Override
                        public void deliveryComplete(IMqttDeliveryToken token) {
                            try {
                                LogUtils.i(LOG_TAG + " MqttCallbackExtended deliveryComplete - deliveryComplete token: " + token.getMessage());
                            } catch (Exception e) {
                                LogUtils.i(LOG_TAG + " MqttCallbackExtended deliveryComplete - deliveryComplete Exception: " + e.getMessage());
                            }
                        }
                    };
                    LogUtils.i(LOG_TAG + " init mqtt client android version higher: " + Build.VERSION.SDK_INT);
                    // The client id is the fixed prefix followed by the user id, so user 42 gets
                    // the prefix plus 42. With the persistent session, the broker ties stored
                    // state to that id.
                    mqttAndroidClient = new MqttAndroidClient(MqttHelper.getInstance().getActivity(), MqttHelper.getInstance().getServerUri(), "LudoMqttClient_" + MqttHelper.getInstance().getUserId());
                    mqttAndroidClient.setCallback(mqttCallbackExtended);
                    // Ties the client to the activity's context; closeMqtt undoes this with
                    // unregisterResources.
                    mqttAndroidClient.registerResources(MqttHelper.getInstance().getActivity());
                    // connect is asynchronous: a failure reported to onFailure reaches JS as a connect failure.
                    mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            // Only logged; the success event reaches Utils through
                            // connectComplete.
                            LogUtils.i(LOG_TAG + " IMqttActionListener onSuccess");
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            LogUtils.i(LOG_TAG + " IMqttActionListener onFailure: " + exception.getCause());
                            MqttHelper.getInstance().connectFailureCallback();
                        }
                    });
                } catch (MqttException e) {
                    // A failure during setup reaches JS too. Other exceptions are printed only.
                    e.printStackTrace();
                    MqttHelper.getInstance().connectFailureCallback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void subscribeToTopic(String realTopic) {
        try {
            int qos = 0;
            LogUtils.i(LOG_TAG + " Start Subscribe");
            // QoS 0 delivers at most once. A null client throws NullPointerException, which the
            // generic catch prints.
            mqttAndroidClient.subscribe(realTopic, qos);
        } catch (MqttException ex) {
            LogUtils.i(LOG_TAG + " Exception whilst subscribing");
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void publishMessage(String topic, String message) {
        // The incoming text is Base64, so aGk= becomes the two bytes of hi. Malformed input throws
        // IllegalArgumentException here, before the try, so it reaches the caller.
        byte[] msg = Base64.decode(message, Base64.DEFAULT);
        LogUtils.v(LOG_TAG + " publishTopic: " + topic);
        LogUtils.v(LOG_TAG + " publishMessage: " + message);
        LogUtils.v(LOG_TAG + " publishMessage: " + new String(msg));
        try {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(msg);
            // QoS 0 and not retained: the message is sent at most once and the broker keeps no
            // copy for later subscribers.
            mqttMessage.setQos(0);
            mqttMessage.setRetained(false);
            // When the client is missing or not connected, the message is dropped without any
            // error.
            if (mqttAndroidClient != null && isMqttConnected()) {
                LogUtils.i(LOG_TAG + " Message Published");
                mqttAndroidClient.publish(topic, mqttMessage);
            }
        } catch (MqttException ex) {
            LogUtils.i(LOG_TAG + " Error Publishing: " + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isMqttConnected() {
        // Logs on every call, including each publish attempt.
        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            LogUtils.i(LOG_TAG + " connected");
            return true;
        }
        LogUtils.i(LOG_TAG + " not connected");
        return false;
    }
}
