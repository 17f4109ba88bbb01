package com.dorrito.pos.office.pos.plugin.bgloc.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored tracking point of the conductor's device: its row id, position and speed.
 */
public class BackgroundLocation {

    private final Long locationId;
    private final double latitude;
    private final double longitude;
    private final float speed;

    public BackgroundLocation(Long locationId, double latitude, double longitude, float speed) {
        this.locationId = locationId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
    }

    public Long getLocationId() {
        return locationId;
    }

    /** The point as {"latitude", "longitude", "speed"}. */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("latitude", latitude).put("longitude", longitude).put("speed", speed);
    }
}
