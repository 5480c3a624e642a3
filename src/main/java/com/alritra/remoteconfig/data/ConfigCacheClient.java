/*
 * Keeps each project's remote-config container in a concurrent in-memory map keyed by projectId
 * plus Constant.RC_TAG, backed by a string persisted through SPUtils under the bare projectId.
 * Reads check memory first and fall back to the persisted copy, parsing it and putting it in
 * memory so later reads skip the parse. save writes both layers and stamps the current time. The
 * spTAg field records where the last getContainer call found its data, and getAllKeys reports it
 * in a tracking event.
 */
package com.alritra.remoteconfig.data;

import android.text.TextUtils;

import com.calrivik.log.builder.ParamsBuilder;
import com.calrivik.log.ebarton.EventType;
import com.alritra.remoteconfig.Constant;
import com.alritra.remoteconfig.RemoteConfigManager;
import com.alritra.remoteconfig.RemoteConfigSettings;
import com.alritra.remoteconfig.utils.LogUtils;
import com.alritra.remoteconfig.utils.SPUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCacheClient {

    private static final String TAG = ConfigCacheClient.class.getSimpleName();
    /**
     * Source tag of the last getContainer lookup: "sp1" for memory, "sp2" when a persisted string
     * existed, "" when neither had data; getAllKeys reads it right after calling getContainer.
     */
    private String spTAg = "sp1";
    /**
     * Values hold the raw config JSON per project, keyed by projectId concatenated with
     * Constant.RC_TAG.
     */
    private Map<String, ConfigContainer> configContainers = new ConcurrentHashMap<>();

    public static ConfigCacheClient getIns() {
        return Creator.CONFIG_CACHE_CLIENT;
    }

    /**
     * Holder class: the singleton is created on the first getIns call, and class initialization
     * guarantees it is created only once.
     */
    private static class Creator {
        private static final ConfigCacheClient CONFIG_CACHE_CLIENT = new ConfigCacheClient();
    }

    /**
     * 获取配置确定值
     */
    public String[] getStringByKey(String key, RemoteConfigSettings settings) {
        return getFromRC(key, settings);
    }

    /**
     * Returns a two-element array: [0] is the "value" field of the key's entry and [1] is "sp1"
     * when served from memory or "sp2" when loaded from the persisted copy; both are "" when
     * nothing is found.
     */
    private String[] getFromRC(String key, RemoteConfigSettings settings) {

        String[] result = new String[]{"", ""};
        String projectId = settings.getProjectId();
        String configKey = projectId.concat(Constant.RC_TAG);
        //读取配置
        ConfigContainer configContainer = configContainers.get(configKey);
        //若获取的内存中配置信息为空
        if (null == configContainer || TextUtils.isEmpty(configContainer.getContainerJson()) || TextUtils.isEmpty(jsonStringHasValue(key, configContainer.getContainerJson()))) {
            // Memory counts as a miss when there is no container, its JSON is empty, or it has no
            // non-empty value for this key, so a key missing in memory but present in the
            // persisted copy still resolves.
            String containerString = SPUtils.getInstance(Constant.RC_CONTAINER_SP).getString(projectId);

            if (TextUtils.isEmpty(containerString)) {
                LogUtils.i("getFromRC sp containerString is null");
                result[0] = "";
                result[1] = "";
                return result;
            }
            //将sp中的值转移到内存中 确保下次可以直接从内存中拿值
            configContainer = jsonString2Container(containerString);
            if (null == configContainer || TextUtils.isEmpty(configContainer.getContainerJson())) {
                LogUtils.i("getFromRC sp configContainer is null or configContainer.getContainerJson is null!");
                result[0] = "";
                result[1] = "";
                return result;
            }

            String value = jsonStringHasValue(key, configContainer.getContainerJson());
            if (TextUtils.isEmpty(value)) {
                LogUtils.i("getFromRC sp value is null!");
                result[0] = "";
                result[1] = "";
                return result;
            }

            LogUtils.i("getFromRC sp");
            // Memory is updated only after a value was found, so a persisted copy lacking this key
            // is not moved into memory by this path.
            configContainers.put(configKey, configContainer);
            result[0] = value;
            result[1] = "sp2";

        } else {
            LogUtils.i("getFromRC cache");
            // Parses the JSON again to get the value the condition above already proved non-empty.
            result[0] = jsonStringHasValue(key, configContainer.getContainerJson());
            result[1] = "sp1";
        }
        return result;
    }

    /**
     * 获取配置缓存对象
     */
    public ConfigContainer getContainer(String projectId) {
        // Cleared first so a call that finds nothing leaves an empty tag instead of the previous
        // call's tag.
        spTAg = "";
        String configKey = projectId.concat(Constant.RC_TAG);
        //读取配置
        ConfigContainer configContainer = configContainers.get(configKey);
        //若内存中已有配置信息则直接返回
        if (null != configContainer && !TextUtils.isEmpty(configContainer.getContainerJson())) {
            spTAg = "sp1";
            return configContainer;
        }

        String containerString = SPUtils.getInstance(Constant.RC_CONTAINER_SP).getString(projectId);
        ConfigContainer spContainer = null;
        if (!TextUtils.isEmpty(containerString)) {
            //将sp中的值转移到内存中 确保下次可以直接从内存中拿值
            spContainer = jsonString2Container(containerString);
            if (null != spContainer) {
                configContainers.put(configKey, spContainer);
            }
            // Set whenever a persisted string exists, including when parsing it yields null and
            // null is returned.
            spTAg = "sp2";
        }
        return spContainer;
    }

    /**
     * 将json字符串解析成ConfigContainer对象
     */
    private ConfigContainer jsonString2Container(String containerString) {

        // Expects an object with containerJson and fetchTime fields; a missing field becomes "" or
        // 0, and malformed JSON prints the stack trace and returns null.
        try {
            JSONObject jsonObject = new JSONObject(containerString);
            String containerJson = jsonObject.optString("containerJson", "");
            long fetchTime = jsonObject.optLong("fetchTime", 0);
            return new ConfigContainer.Builder()
                    .withContainerJson(containerJson)
                    .withFetchTime(fetchTime)
                    .build();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将json字符串放到hashMap对象中
     */
    private synchronized ConfigContainer putInConfigContainers(String projectId, String containerString) {
        // Fetch time is the current wall-clock millis, so each save records when it was stored.
        ConfigContainer.Builder builder = new ConfigContainer.Builder();
        builder.withContainerJson(containerString);
        builder.withFetchTime(System.currentTimeMillis());
        ConfigContainer configContainer = builder.build();
        if (null != configContainers) {
            configContainers.put(projectId.concat(Constant.RC_TAG), configContainer);
        }
        return configContainer;
    }

    /**
     * Collects the top-level keys of the project's config JSON; with no container or a parse
     * failure the set is empty, but the tracking event is still sent with the keys and spTAg.
     */
    public Set<String> getAllKeys(RemoteConfigSettings settings) {
        Set<String> keys = new HashSet<>();
        ConfigContainer configContainer = getContainer(settings.getProjectId());
        if (null != configContainer && !TextUtils.isEmpty(configContainer.getContainerJson())) {
            try {
                JSONObject jsonObject = new JSONObject(configContainer.getContainerJson());
                Iterator<String> jsonIterator = jsonObject.keys();
                while (jsonIterator.hasNext()) {
                    keys.add(jsonIterator.next());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RemoteConfigManager.getIns().gasdkapi.track(EventType.ABTEST,"ab_get_all_keys", ParamsBuilder.newInstance()
                .append("sdk_ab_user_id",RemoteConfigManager.getIns().userId)
                .append("sdk_ab_all_keys",keys.toString())
                .append("sdk_ab_all_keys_from",spTAg));
        return keys;
    }

    public void save(String projectId, String configString) {
        ConfigContainer configContainer = putInConfigContainers(projectId, configString);
        // Persisted as ConfigContainer.toString under the bare projectId, whereas memory uses
        // projectId plus RC_TAG as its key.
        SPUtils.getInstance(Constant.RC_CONTAINER_SP).put(projectId, configContainer.toString());
    }

    /**
     * Treats configJson as an object whose entry for key is itself an object and returns that
     * entry's "value"; e.g. {"btn":{"value":"red"}} with key "btn" gives "red", while a missing or
     * non-object entry, empty value or malformed JSON gives "".
     */
    private String jsonStringHasValue(String key, String configJson) {
        String defaultValue = "";

        try {
            JSONObject targetJSONObject = new JSONObject(configJson);
            JSONObject jsonObject = targetJSONObject.optJSONObject(key);
            if (jsonObject != null) {
                String value = jsonObject.optString("value");
                if (!TextUtils.isEmpty(value)) {
                    defaultValue = value;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Both elements stay null unless the key's entry exists as an object; then a missing group or
     * name becomes "", e.g. {"btn":{"group":"A"}} gives ["A", ""].
     */
    public String[] getGroupAndNameByKey(String key, RemoteConfigSettings settings) {
        String[] groupAndName = new String[2];
        ConfigContainer configContainer = getContainer(settings.getProjectId());
        if (null != configContainer && !TextUtils.isEmpty(configContainer.getContainerJson())) {
            try {
                JSONObject targetJSONObject = new JSONObject(configContainer.getContainerJson());
                JSONObject jsonObject = targetJSONObject.optJSONObject(key);
                if (jsonObject != null) {
                    String group = jsonObject.optString("group", "");
                    String name = jsonObject.optString("name", "");
                    groupAndName[0] = group;
                    groupAndName[1] = name;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return groupAndName;
    }
}
