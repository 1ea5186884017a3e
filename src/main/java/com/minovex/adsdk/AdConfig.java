/*
 * Parses the ad config JSON into plain public fields that AdHelper.init reads. Top-level and
 * per-placement options fall back to defaults when absent. The placements array, and each
 * placement's id, ad type and ad_units array, are required; a missing one throws JSONException and
 * fails the whole parse. Ad units stay raw JSON here, and AdUnit reads them later.
 */
package com.minovex.adsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad config: its name and version, the show interval, each platform's app id and the
 * placements with their ad units.
 */
public class AdConfig {
    public String configName;
    public int configVersion;
    public long showIntervalMs;
    /**
     * platform name -> app id, in config order
     */
    public Map<String, String> platformAppIds = new LinkedHashMap<>();
    public List<PlacementInfo> placements = new ArrayList<>();

    public static AdConfig parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        AdConfig config = new AdConfig();
        // When absent, config_name becomes an empty string, config_version becomes 0 and
        // show_interval_ms becomes 0.
        config.configName = root.optString("config_name");
        config.configVersion = root.optInt("config_version");
        config.showIntervalMs = root.optLong("show_interval_ms", 0);
        JSONArray platforms = root.optJSONArray("platforms");
        // platforms is optional: the null check in the loop condition turns a missing array into
        // an empty map. A repeated platform name keeps its first position in the LinkedHashMap but
        // takes the last app id.
        for (int i = 0; platforms != null && i < platforms.length(); i++) {
            JSONObject platform = platforms.getJSONObject(i);
            config.platformAppIds.put(platform.getString("platform"), platform.optString("app_id"));
        }
        // Unlike platforms, a missing placements array throws here.
        JSONArray placements = root.getJSONArray("placements");
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.getJSONObject(i);
            PlacementInfo info = new PlacementInfo();
            info.placementId = placement.getString("placement_id");
            info.adType = placement.getString("ad_type");
            info.parallel = placement.optBoolean("parallel", false);
            info.customGroup = placement.optBoolean("custom_group", false);
            info.group_wait_seconds = placement.optInt("group_wait_seconds", 0);
            // When sample_size is absent it defaults to 100, which by the field's percent meaning
            // covers every user.
            info.sampleSize = placement.optInt("sample_size", 100);
            // Kept as the raw array; each element is handed to the AdUnit constructor by
            // AdHelper.init.
            info.adUnits = placement.getJSONArray("ad_units");
            config.placements.add(info);
        }
        return config;
    }

    public static class PlacementInfo {
        public String placementId;
        public String adType;
        public boolean parallel;
        public boolean customGroup;
        public int group_wait_seconds;
        /**
         * Percent of users whose events of this placement are sent.
         */
        public int sampleSize;
        public JSONArray adUnits;
    }
}
