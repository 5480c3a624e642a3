/*
 * Coordinates every registered push channel from one singleton. onApplicationCreate creates SDK
 * classes by reflection. init stores the context and PushParams, builds the analytics client from
 * string resources, and calls regist on each PushSDK that PushSDKRegister returns. setUserId and
 * setMessageHanlder then pass their values out to that same registry. Incoming messages come back
 * through HookPushCallback, which forwards them to the app's callback. setUserId and
 * setMessageHanlder depend on state that init creates, so init must run first.
 */
package com.alritra.pushbase.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.calrivik.log.GASDK2InnerFactory;
import com.calrivik.log.builder.GAConfiguration;
import com.calrivik.log.ebarton.BaseUrl;
import com.calrivik.log.logapi.IGASDK;
import com.alritra.pushbase.R;
import com.alritra.pushbase.callback.IPushMessageCallback;
import com.alritra.pushbase.params.PushEnum;
import com.alritra.pushbase.params.PushParams;
import com.alritra.pushbase.third.PushSDK;
import com.alritra.pushbase.third.SDK;
import com.alritra.pushbase.third.manager.PushSDKRegister;
import com.alritra.pushbase.util.LogUtils;
import com.alritra.pushbase.util.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

public class SDKManager {

    public boolean isLogEnable() {
        return isLogEnable;
    }

    public PushParams getPushParams() {
        return pushParams;
    }

    private boolean isLogEnable;
    private PushParams pushParams;
    private Context mContext;
    private String userId;
    private IPushMessageCallback pushMessageCallback;
    /**
     * Filled by onApplicationCreate with the SDK objects it creates by reflection.
     */
    private List<SDK> sdks = new ArrayList<>();
    /**
     * One forwarding instance is installed on every PushSDK, and it reads pushMessageCallback at
     * call time.
     */
    private final HookPushCallback hookPushCallback = new HookPushCallback();
    /**
     * Cached by init. setUserId and setMessageHanlder query the registry again instead of reading
     * this list.
     */
    private List<PushSDK> allSDK = new ArrayList<>();

    public Context getmContext() {
        return mContext;
    }

    private static class Holder {
        private static final SDKManager holder = new SDKManager();
    }

    public static SDKManager getInstance() {
        return Holder.holder;
    }

    /**
     * 初始化各 PUSH SDK
     *
     * @param context    上下文
     * @param pushParams 推送参数
     */
    public void init(Context context, PushParams pushParams) {
        mContext = context;
        this.pushParams = pushParams;
        this.isLogEnable = pushParams.isLogEnable();

        // Built only here, so getGasdk() and setGAUserId see null until init has run.
        initGASDK();

        allSDK = PushSDKRegister.getInstance().getAllSDK();

        // A null registry entry is logged and skipped without stopping the loop.
        for (PushSDK sdk : allSDK) {
            if (sdk != null) {
                sdk.regist(context, pushParams);
            } else {
                LogUtils.e("No corresponding SDK found in init");
            }
        }
    }

    private IGASDK gasdk;

    private void initGASDK() {
        // The project, client and game ids come from this library's string resources, and the
        // client uses the international base URL.
        gasdk = GASDK2InnerFactory.createGASDK(new GAConfiguration.Builder().
                withContext(mContext).
                withBaseUrl(BaseUrl.INTERNATIONAL).
                withProjectId(mContext.getResources().getString(R.string.growsdk_anroid_push_projectId)).
                withClientId(mContext.getResources().getString(R.string.growsdk_anroid_push_clientId)).
                withGameId(mContext.getResources().getString(R.string.growsdk_anroid_push_gameId))
                .build());
    }

    public IGASDK getGasdk() {
        return gasdk;
    }


    /**
     * 设置用户 ID
     *
     * @param userId 用户 ID
     */
    public void setUserId(final String userId) {
        // The id is stored first so that setGAUserId, through getUserId, sends this value. Before
        // init, the analytics step only logs, but the SDKs still get the id.
        this.userId = userId;
        setGAUserId();
        List<PushSDK> allSDK = PushSDKRegister.getInstance().getAllSDK();
        for (PushSDK sdk : allSDK) {
            if (sdk != null) {
                sdk.setUserId(userId);
            } else {
                LogUtils.e("No corresponding SDK found in setUserId");
            }
        }
    }

    private void setGAUserId() {
        if (gasdk != null) {
            gasdk.setUserId(getUserId());
        } else {
            LogUtils.e("The static method setUserId(String userId) should be called before calling init(Context ctx, PushParams paramsBuilder)");
        }
    }

    /**
     * @return User ID
     */
    public String getUserId() {
        // A null or empty id is replaced by a fixed default and stored, so later calls return that
        // same non-empty value.
        if (TextUtils.isEmpty(userId)) {
            userId = "GROWSDK-PUSHSDK-DEFAULT-USERID";
        }
        return userId;
    }

    /**
     * 设置 Push 服务回调监听
     *
     * @param pushMessageCallback 消息回调
     */
    public void setMessageHanlder(IPushMessageCallback pushMessageCallback) {
        // The callback is kept even when a check below returns early. In that case the SDKs get no
        // handler until this is called again after init, with a channel other than DEFAULT.
        this.pushMessageCallback = pushMessageCallback;
        if (pushParams == null) {
            LogUtils.e("The static method setMessageHanlder(IPushMessageCallback callback) should be called before calling init(Context ctx, PushParams paramsBuilder)");
            return;
        }
        if (pushParams.getPush() == PushEnum.DEFAULT) {
            LogUtils.e("The push channel is not set, please set the correct push channel");
            return;
        }
        List<PushSDK> allSDK = PushSDKRegister.getInstance().getAllSDK();
        for (PushSDK sdk : allSDK) {
            if (sdk != null) {
                sdk.setMessageHandler(hookPushCallback);
            } else {
                LogUtils.e("No corresponding SDK found in setMessageHanlder");
            }
        }
    }

    /**
     * 内部对回调进行一次 hook
     */
    public class HookPushCallback implements IPushMessageCallback {

        @Override
        public void onMessageReceive(PushEnum pushEnum, String intent) {
            // Looks up the stored callback at call time, so it must be non-null when a message
            // arrives.
            pushMessageCallback.onMessageReceive(pushEnum, intent);
        }

        @Override
        public void onMessageClick(PushEnum pushEnum, String intent) {
            pushMessageCallback.onMessageClick(pushEnum, intent);
        }

        @Override
        public void onMessageComplete(PushEnum pushEnum) {
            pushMessageCallback.onMessageComplete(pushEnum);
        }
    }

    /**
     * 通过反射创建各 PUSH SDK，并完成其 Application 层的初始化。
     *
     * @param application 应用的 Application 对象
     */
    public void onApplicationCreate(Application application) {

        // One try wraps the whole loop. A name that fails to load, instantiate or cast to SDK
        // stops every later name from being created.
        try {
            for (String name : ReflectUtil.getClassName(application)) {
                Class<?> clazz = Class.forName(name);
                // Class.newInstance needs an accessible no-argument constructor.
                SDK sdk = (SDK) clazz.newInstance();
                if (sdk != null) {
                    sdk.onApplicationCreate(application);
                    sdks.add(sdk);
                } else {
                    LogUtils.e("No corresponding SDK found in onApplicationCreate");
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
