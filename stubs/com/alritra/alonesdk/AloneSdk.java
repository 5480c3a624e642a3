// Stand-in for the AloneSdk sign-in and billing service (not served): it creates the SdkInvoker and subscribes it to
// the lifecycle events (init), registers the channels tyGuest, facebook and googleiab (Channels) where SdkInvoker
// looks them up, and answers accounts, tokens, binds and orders from what it was given (AloneApi).
package com.alritra.alonesdk;

import com.alritra.alonesdk.internal.event.invoker.SdkInvoker;

public class AloneSdk {
    private static final AloneConfig CONFIG = new AloneConfig();
    private static final SdkInvoker INVOKER = new SdkInvoker();
    private static final AloneApi API = new AloneApi(INVOKER, CONFIG);
    private static final ActInjector INJECTOR = new ActInjector();

    static {
        INVOKER.init();
        Channels.register(API);
    }

    public static AloneConfig getConfigs() {
        return CONFIG;
    }

    public static AloneApi getAloneApi() {
        return API;
    }

    public static ActInjector getActInjector() {
        return INJECTOR;
    }
}
