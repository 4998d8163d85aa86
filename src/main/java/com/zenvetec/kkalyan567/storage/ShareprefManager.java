/*
 * Keeps string values in the private preferences file "kkalyan567". An unset key reads as "".
 * apply() makes a write visible to later reads at once and saves it to disk in the background.
 */
package com.zenvetec.kkalyan567.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareprefManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("kkalyan567", Context.MODE_PRIVATE);
    }

    public static String getExamData(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void setExamData(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }
}
