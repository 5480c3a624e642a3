// Stand-in for the Cocos2d-x engine's activity (a host program, not rebuilt here): a plain Activity whose
// runOnGLThread runs each task, in order, on one thread that stands for the engine's GL thread.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    /**
     * Tasks go to one static thread shared by every activity, unlike Cocos2d-x, which queues them
     * on its GL render thread.
     */
    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
