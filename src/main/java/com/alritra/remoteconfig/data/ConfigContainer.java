/*
 * Pairs a raw config JSON string with the time it was fetched; instances come only from Builder or
 * copyOf, and no setter changes them afterwards. Equality and hash code use only the JSON text, so
 * two containers with identical JSON but different fetch times are equal. toString yields the text
 * that ConfigCacheClient persists.
 */
package com.alritra.remoteconfig.data;

public class ConfigContainer {

    /**
     * Fetch time given to a Builder created without a source container.
     */
    private static final long DEFAULTS_FETCH_TIME = 0L;
    private long fetchTime;
    private String containerJson;

    private ConfigContainer(String containerJson, long fetchTime) {
        this.fetchTime = fetchTime;
        this.containerJson = containerJson;
    }

    static ConfigContainer copyOf(String containerJson, long fetchTime){
        return new ConfigContainer(containerJson, fetchTime);
    }

    String getContainerJson(){ return containerJson;}

    public long getFetchTime(){
        return fetchTime;
    }

    @Override
    public String toString(){
        return "{containerJson: " + containerJson + ",fetchTime:" + fetchTime +"}";
    }

    @Override
    public boolean equals(Object obj){
        if(this == obj) {
            return true;
        }

        if(!(obj instanceof ConfigContainer)){
            return false;
        }

        ConfigContainer config = (ConfigContainer)obj;
        // Fetch time is deliberately outside the comparison, matching hashCode.
        return this.containerJson.equals(config.getContainerJson());
    }

    @Override
    public int hashCode(){
        return containerJson.hashCode();
    }

    public static ConfigContainer.Builder newBuilder(){
        return new ConfigContainer.Builder();
    }

    public static ConfigContainer.Builder newBuilder(ConfigContainer configContainer){
        return new ConfigContainer.Builder(configContainer);
    }


    public static class Builder {

        private String builderContainerJson;
        private long builderFetchTime;

        /**
         * Copies both fields, so later with... calls change only the new builder and never the
         * source container.
         */
        public Builder( ConfigContainer configContainer){
            this.builderContainerJson = configContainer.getContainerJson();
            this.builderFetchTime = configContainer.getFetchTime();

        }

        public Builder(){
            // Starts with empty JSON rather than null, so build without withContainerJson still
            // gives a container whose equals and hashCode work.
            this.builderContainerJson = "";
            this.builderFetchTime = DEFAULTS_FETCH_TIME;
        }

        public Builder withFetchTime(long fetchTime){
            this.builderFetchTime = fetchTime;
            return this;
        }

        public Builder withContainerJson(String containerJson){
            this.builderContainerJson = containerJson;
            return this;
        }

        public ConfigContainer build(){
            return new ConfigContainer(builderContainerJson, builderFetchTime);
        }
    }
}
