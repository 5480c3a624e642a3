/*
 * Decodes Base64 text from the script into UTF-8 strings away from the caller's thread.
 */
package com.test.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Decodes the script's Base64 text (UTF-8) on its own thread, in order, and hands the text to the callback there. */
public class EditBoxHelper {
    private static final EditBoxHelper INSTANCE = new EditBoxHelper();
    /**
     * A daemon thread, so a pending decode never keeps the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EditBoxHelper");
        t.setDaemon(true);
        return t;
    });

    public interface Base64Decode {
        void onDecodeCallback(String decodeStr);
    }

    public static EditBoxHelper getInstance() {
        return INSTANCE;
    }

    public void decode(String text, Base64Decode callback) {
        executor.execute(() -> {
            String decoded;
            try {
                decoded = new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                LogUtils.e("[EditBoxHelper] decode failed: " + text, e);
                return;
            }
            callback.onDecodeCallback(decoded);
        });
    }
}
