package com.belrefen.util.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonUtil {





    public static <T> T fromJson2(String json, Class<T> cls){
        return new Gson().fromJson(json, cls);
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
                // readLine strips line breaks and none are added back, so "a\nb" becomes "ab".
                sb.append(s);
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        // On IOException the text read so far is returned, possibly empty.
        return sb.toString();
    }

}
