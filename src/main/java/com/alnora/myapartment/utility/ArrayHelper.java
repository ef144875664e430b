/*
 * Saves a string list into the default preferences as JSON array text and parses it back; the key
 * alone identifies the list, so saving again replaces it.
 */
package com.alnora.myapartment.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * A list of strings kept in the preferences under a key, as a JSON array.
 */
public class ArrayHelper {
    private final SharedPreferences prefs;

    public ArrayHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<String> getArray(String key, Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // An absent key reads as "[]" and gives an empty list; text that is not a JSON array
            // is logged and also gives an empty list.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void saveArray(String key, ArrayList<String> list) {
        // commit() writes synchronously, so a getArray right after sees the new list.
        prefs.edit().putString(key, new JSONArray(list).toString()).commit();
    }
}
