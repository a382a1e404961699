/*
 * Static helpers that turn JSON text into objects with a new Gson on each call, and read text
 * files bundled in the app's assets.
 */
package com.belrefen.util.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class JsonUtil {





    public static <T> T fromJson(String json, Class<T> cls){
        return new Gson().fromJson(json, cls);
    }

    /** A JSON array of objects as a list; null for null or empty text. */
    public static <T> List<T> parseList(String json, Class<T> cls) {
        // TypeToken.getParameterized builds List<cls> at runtime, so Gson creates cls elements
        // rather than generic maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static String readAssetText(Context c, String filename) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = c.getAssets();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(
                    am.open(filename), "utf-8"));
            String s;
            while ((s = br.readLine()) != null) {
                // Lines are joined with no separator, so line breaks are lost; on an IOException
                // whatever was read so far is returned, which may be an empty string.
                sb.append(s);
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        return sb.toString();
    }

}
