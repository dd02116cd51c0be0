package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Maps SDK's MapStyleOptions: a JSON map style. The stand-in's map draws only a
 * ground and a grid, so of the style it uses the colour of the whole map's geometry (an entry with
 * no featureType, elementType "geometry" and a "color" styler).
 */
public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) throws Resources.NotFoundException {
        InputStream input = context.getResources().openRawResource(resourceId);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return new MapStyleOptions(new String(output.toByteArray(), "UTF-8"));
        } catch (IOException e) {
            throw new Resources.NotFoundException("Failed to read resource " + resourceId + ": " + e);
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * For the stand-in's map: the ground colour the style gives, or null when the style gives
     * none. Throws when the style is not a JSON array of style entries.
     */
    public Integer groundColor() throws JSONException, IllegalArgumentException {
        JSONArray entries = new JSONArray(json);
        Integer color = null;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.has("featureType") || !"geometry".equals(entry.optString("elementType"))) {
                continue;
            }
            JSONArray stylers = entry.optJSONArray("stylers");
            for (int j = 0; stylers != null && j < stylers.length(); j++) {
                JSONObject styler = stylers.getJSONObject(j);
                if (styler.has("color")) {
                    color = Color.parseColor(styler.getString("color"));
                }
            }
        }
        return color;
    }
}
