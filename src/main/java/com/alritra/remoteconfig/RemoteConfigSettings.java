/*
 * Immutable settings assembled through the nested Builder, which checks each value as it is set.
 * Its defaults are a 10 second fetch timeout, a 60 second minimum fetch interval and the
 * INTERNATIONAL AB base URL. build does no checking of its own, so setContext must be called
 * first, because the constructor calls getApplicationContext on the stored context. The project,
 * client and game ids stay null if their setters are never called.
 */
package com.alritra.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.alritra.remoteconfig.data.ABBaseUrl;

public class RemoteConfigSettings {
    private final long fetchTimeoutInSeconds;
    private final long minimumFetchInterval;
    private final Context applicationContext;
    private final String projectId;//保存ID
    private final String clientId;
    private final String gameId;
    private final ABBaseUrl abBaseUrl;

    private RemoteConfigSettings(Builder builder) {
        this.fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        this.minimumFetchInterval = builder.minimumFetchInterval;
        // Only the application context is kept, not the context that was passed in.
        this.applicationContext = builder.context.getApplicationContext();
        this.projectId = builder.projectId;
        this.gameId = builder.gameId;
        this.clientId = builder.clientId;
        abBaseUrl = builder.abBaseUrl;
    }

    public long getFetchTimeoutInSeconds() {
        return this.fetchTimeoutInSeconds;
    }

    public Context getApplicationContext() {
        return this.applicationContext;
    }

    public long getMinimumFetchInterval() {
        return minimumFetchInterval;
    }


    public String getProjectId() {
        return projectId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getGameId() {
        return gameId;
    }

    public ABBaseUrl getAbBaseUrl() {
        return abBaseUrl;
    }

    public static class Builder {
        private long fetchTimeoutInSeconds = Constant.CONNECTION_TIMEOUT_IN_SECONDS;
        private long minimumFetchInterval = Constant.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;
        private Context context;
        private String projectId;
        private String clientId;
        private String gameId;
        private ABBaseUrl abBaseUrl = ABBaseUrl.INTERNATIONAL;

        public Builder() {
        }

        public Builder setFetchTimeoutInSeconds(long timeout) throws IllegalArgumentException {

            // Zero is accepted, and only negative values are rejected.
            if (timeout < 0L) {
                throw new IllegalArgumentException(String.format("Fetch connection timeout has to be a non-negative number. %d is an invalid argument", timeout));
            } else {
                this.fetchTimeoutInSeconds = timeout;
                return this;
            }
        }

        /**
         * 设置自定义分析的上下文
         *
         * @param context
         * @return
         */
        public Builder setContext(Context context) {
            if (context != null) {
                this.context = context;
                return this;
            } else {
                throw new IllegalArgumentException("application must not  null!");
            }
        }

        /**
         * Values below 60 replace the current interval, and values of 60 or more are ignored, so
         * the interval can only be lowered from the default. Example: 30 gives 30, while 120
         * leaves 60. Calling 30 and then 120 keeps 30.
         */
        public Builder setMinimumFetchIntervalInSeconds(long interval) {
            if (interval < 0L) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. " + interval + " is an invalid argument");
            } else {
                if (interval < Constant.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS) {
                    this.minimumFetchInterval = interval;
                }

                return this;
            }
        }

        /**
         * 存储区域，以便区分
         *
         * @param projectId
         * @return
         */
        public Builder setProjectId(String projectId) {
            // TextUtils.isEmpty treats null and "" alike, so this setter and the client and game
            // id setters throw on either.
            if (!TextUtils.isEmpty(projectId)) {
                this.projectId = projectId;
                return this;
            } else {
                throw new IllegalArgumentException("projectid must not null !");
            }
        }

        public Builder setClientId(String clientId) {
            if (!TextUtils.isEmpty(clientId)) {
                this.clientId = clientId;
                return this;
            } else {
                throw new IllegalArgumentException("clientId must not null !");
            }
        }

        public Builder setGameId(String gameId) {
            if (!TextUtils.isEmpty(gameId)) {
                this.gameId = gameId;
                return this;
            } else {
                throw new IllegalArgumentException("gameId must not null !");
            }
        }

        /**
         * 设置AB的baseUrl
         *
         * @param abBaseUrl
         * @return
         */
        public Builder setABBaseUrl(ABBaseUrl abBaseUrl) {
            // Unlike the other setters, this one accepts null. If this is the first instance
            // created, a null base URL makes RemoteConfigManager choose the INTERNAL tracker
            // server.
            this.abBaseUrl = abBaseUrl;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
