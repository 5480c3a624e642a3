/*
 * Holds the SDK configuration values that token reports read, created through the nested builder
 * class. The builder starts each string field at a prefixed default, so an unset field is sent as
 * that marker rather than as null. build copies its fields into a new PushParams that offers only
 * getters, and the same builder can produce further independent objects.
 */
package com.alritra.pushbase.params;

import com.alritra.pushbase.util.LogUtils;

public class PushParams {
    private String projectId;
    private String clientId;
    private String gameId;
    private String appId;
    private String cloudId;
    private String firebaseProjectId;
    private boolean isLogEnable;
    private PushEnum push;

    public String getProjectId() {
        return projectId;
    }

    public String getAppId() {
        return appId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isLogEnable() {
        return isLogEnable;
    }

    public PushEnum getPush() {
        return push;
    }

    public String getFirebaseProjectId() {
        return firebaseProjectId;
    }


    /**
     * Leaves out firebaseProjectId.
     */
    @Override
    public String toString() {
        return "PushParams{" +
                "projectId='" + projectId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", gameId='" + gameId + '\'' +
                ", appId='" + appId + '\'' +
                ", cloudId='" + cloudId + '\'' +
                ", isLogEnable=" + isLogEnable +
                ", push=" + push +
                '}';
    }

    /**
     * Setters return the builder for chaining; a later call for the same field overwrites the
     * earlier value.
     */
    public static class builder {
        /**
         * Same prefix as Util.defalutValuePre; joined with a field name it marks a value the app
         * never set.
         */
        private static final String defalutValuePre = "GROWSDK-PUSHSDK-DEFAULT-";

        private String projectId = defalutValuePre + "PROJECTID";
        private String clientId = defalutValuePre + "CLIENTID";
        private String gameId = defalutValuePre + "GAMEID";
        private String appId = defalutValuePre + "APPID";
        private String cloudId = defalutValuePre + "CLOUDID";
        private boolean isLogEnable = false;
        private String firebaseProjectId = defalutValuePre + "FIREBASEPROJECTID";
        /**
         * Used when withPush is never called.
         */
        private PushEnum push = PushEnum.DEFAULT;

        /**
         * A null is logged as an error but still stored, replacing the default; the other id
         * setters below behave the same way.
         */
        public builder withProject(String projectId) {
            if (projectId == null)
                LogUtils.e("The value you set is null. Please check projectId ");
            this.projectId = projectId;
            return this;
        }

        public builder withClientId(String clientId) {
            if (clientId == null)
                LogUtils.e("The value you set is null. Please check clientId ");
            this.clientId = clientId;
            return this;
        }

        public builder withGameId(String gameId) {
            if (gameId == null)
                LogUtils.e("The value you set is null. Please check gameId ");
            this.gameId = gameId;
            return this;
        }

        public builder withAppId(String appId) {
            if (appId == null)
                LogUtils.e("The value you set is null. Please check appId ");
            this.appId = appId;
            return this;
        }

        public builder withCloudId(String cloudId) {
            if (cloudId == null)
                LogUtils.e("The value you set is null. Please check cloudId ");
            this.cloudId = cloudId;
            return this;

        }


        public builder withLogEnable(boolean isLogEnable) {
            this.isLogEnable = isLogEnable;
            return this;
        }


        /**
         * No null check here; a null replaces DEFAULT.
         */
        public builder withPush(PushEnum push) {
            this.push = push;
            return this;
        }

        /**
         * No null check or log, unlike the id setters; a null replaces the default and reaches
         * reports as a null value.
         */
        public builder withFirebaseProjectId(String firebaseProjectId) {
            this.firebaseProjectId = firebaseProjectId;
            return this;
        }


        /**
         * Copies each field into a fresh object, so later builder calls do not alter an already
         * built PushParams.
         */
        public PushParams build() {
            PushParams pushParams = new PushParams();
            pushParams.projectId = this.projectId;
            pushParams.clientId = this.clientId;
            pushParams.gameId = this.gameId;
            pushParams.appId = this.appId;
            pushParams.cloudId = this.cloudId;
            pushParams.isLogEnable = this.isLogEnable;
            pushParams.push = this.push;
            pushParams.firebaseProjectId = this.firebaseProjectId;
            return pushParams;
        }
    }
}
