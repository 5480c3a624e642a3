/*
 * Holds the shared state of the MQTT bridge in one lazily created instance and routes calls both
 * ways between the caller and MqttService. The static entry points start the service with a server
 * URI and user id, stop it, publish through it and ask whether it is connected. Each does nothing
 * or returns false while no service is bound. The service calls the callback methods, which hand
 * each event to Utils together with the stored activity. setActivity has to run before
 * initNativeMqtt, because binding the service goes through that activity.
 */
package com.test.sdk.mqtt;

import com.test.sdk.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MqttHelper {
    private static final String LOG_TAG = MqttHelper.class.getSimpleName();

    private Cocos2dxActivity mActivity;
    private String mServerUri;
    private String mUserId;
    private MqttService mqttService;
    /**
     * Set true once the service binding is delivered, so it tracks the binding and not the broker
     * link; isMqttConnected asks the client instead.
     */
    private boolean isConnected = false;
    private boolean isBind= false;
    /**
     * Cached pool that runs the client setup and every event forwarded to Utils.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    public static MqttHelper getInstance() {
        return Holder.INSTANCE;
    }
    private static class Holder {
        private static final MqttHelper INSTANCE = new MqttHelper();
    }

    public void setActivity(Cocos2dxActivity activity) {
        this.mActivity = activity;
    }

    public Cocos2dxActivity getActivity() {
        return mActivity;
    }

    public String getServerUri() {
        return mServerUri;
    }

    public void setServerUri(String serverUri) {
        this.mServerUri = serverUri;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public MqttService getMqttService() {
        return mqttService;
    }

    public void setMqttService(MqttService mqttService) {
        this.mqttService = mqttService;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    /**
     * The URI and id are stored before binding because the setup that onBind starts reads both
     * from this instance.
     */
    public static void initNativeMqtt(String serverUri, String userId) {
        MqttHelper.getInstance().setServerUri(serverUri);
        MqttHelper.getInstance().setUserId(userId);
        MqttService.startService();
    }

    public static void stopNativeMqtt() {
        // Does nothing while onServiceConnected has not yet stored the service, even if a bind was
        // already requested.
        if (MqttHelper.getInstance().getMqttService() != null) {
            MqttService.stopService();
        }
    }

    public void connectSuccessCallback() {
        Utils.callJSMqttConSuccMethod(getActivity());
    }

    public void connectFailureCallback() {
        Utils.callJSMqttConFailMethod(getActivity());
    }

    public void reconnectCallback() {
        Utils.callJSMqttReConSuccMethod(getActivity());
    }

    public void closeCallback() {
        Utils.callJSMqttConCloseMethod(getActivity());
    }

    public void messageArrivedCallback(String topic, String message) {
        Utils.callJSMqttMethod(getActivity(), topic, message);
    }

    /**
     * Drops the message silently until onServiceConnected has stored the service.
     */
    public static void publishMessage(String topic, String message) {
        if (MqttHelper.getInstance().getMqttService() != null) {
            MqttHelper.getInstance().getMqttService().publishMessage(topic, message);
        }
    }

    public static boolean isMqttConnected() {
        if (MqttHelper.getInstance().getMqttService() != null) {
            return MqttHelper.getInstance().getMqttService().isMqttConnected();
        }
        return false;
    }
}
