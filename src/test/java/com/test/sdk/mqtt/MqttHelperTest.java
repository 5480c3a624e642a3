package com.test.sdk.mqtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.test.sdk.UtilsTest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MqttHelperTest {
    private static final String TOPIC = "ludo/room";
    private Process broker;
    private String uri;
    private MqttClient other;
    private final BlockingQueue<byte[]> otherGot = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Robolectric creates the manifest's services and hands what onBind returns to bindService's caller.
        System.setProperty("robolectric.bindRealServices", "true");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.writeString(conf.toPath(), "listener " + port + " 127.0.0.1\nallow_anonymous true\nsys_interval 1\n");
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        uri = "tcp://127.0.0.1:" + port;
        MqttHelper.getInstance().setMqttService(null);
        MqttHelper.getInstance().setActivity(Robolectric.buildActivity(Cocos2dxActivity.class).setup().get());
    }

    @After
    public void tearDown() throws Exception {
        MqttHelper.stopNativeMqtt();
        shadowOf(Looper.getMainLooper()).idle();
        if (other != null) {
            other.disconnectForcibly(100, 100);
            other.close();
        }
        broker.destroy();
        broker.waitFor(5, TimeUnit.SECONDS);
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Runs the main looper (binding and Paho's callbacks go through it) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void awaitScript(String script) throws InterruptedException {
        waitFor(() -> {
            try {
                return UtilsTest.scripts(0).contains(script);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String received(byte[] payload) {
        return "window.MqttHelper.nativeMqttRecieve('" + TOPIC + "', '" + b64(payload) + "');";
    }

    private MqttClient client(String id, boolean cleanSession) throws Exception {
        MqttClient client = new MqttClient(uri, id, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(cleanSession);
        client.connect(options);
        return client;
    }

    @Test
    public void connectsPublishesReceivesAcrossReconnectAndStops() throws Exception {
        other = client("other", true);
        other.subscribe(TOPIC, (topic, message) -> otherGot.add(message.getPayload()));
        AtomicReference<String> clients = new AtomicReference<>();
        other.subscribe("$SYS/broker/clients/connected", (topic, message) -> clients.set(new String(message.getPayload())));

        MqttHelper.initNativeMqtt(uri, "42");
        MqttHelper.publishMessage(TOPIC, b64("before bind".getBytes()));
        awaitScript("window.MqttHelper.onConnectSuccess();");
        assertTrue(MqttHelper.isMqttConnected());

        MqttHelper.getInstance().getMqttService().subscribeToTopic(TOPIC);
        byte[] mine = {0, (byte) 0xff, 'h', 'i', '\n'};
        MqttHelper.publishMessage(TOPIC, b64(mine));
        assertArrayEquals(mine, otherGot.poll(10, TimeUnit.SECONDS));
        awaitScript(received(mine));

        byte[] theirs = "from the other player".getBytes();
        other.publish(TOPIC, theirs, 0, false);
        awaitScript(received(theirs));

        // Another connection as LudoMqttClient_42 takes the session over; the helper's client reconnects to it.
        MqttClient takeover = client("LudoMqttClient_42", false);
        takeover.disconnect();
        takeover.close();
        awaitScript("window.MqttHelper.onConnectClose();");
        awaitScript("window.MqttHelper.onConnectReConnnect();");
        byte[] again = "after reconnect".getBytes();
        other.publish(TOPIC, again, 0, false);
        awaitScript(received(again));

        MqttHelper.stopNativeMqtt();
        assertFalse(MqttHelper.isMqttConnected());
        waitFor(() -> "1".equals(clients.get()));
        assertFalse("dropped before binding", otherGot.stream().anyMatch(p -> "before bind".equals(new String(p))));
    }
}
