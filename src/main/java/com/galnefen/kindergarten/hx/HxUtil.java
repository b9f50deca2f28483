/*
 * Reads string fields from the "em_apns_ext" JSON attribute of an EMMessage. getEmApnsExt fetches
 * that object and falls back to an empty JSONObject when the SDK throws. Each of the four getters
 * then reads one key and returns an empty string if that key is absent. Every getter call reads
 * the attribute again.
 */
package com.galnefen.kindergarten.hx;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

public class HxUtil {

    public static JSONObject getEmApnsExt(EMMessage message) {
        JSONObject jo = null;
        try {
            jo = message.getJSONObjectAttribute("em_apns_ext");
        } catch (EaseMobException e) {
            e.printStackTrace();
            // With an empty object, callers can call getString without a null check; the getString
            // call throws JSONException, which the getters catch.
            jo = new JSONObject();
        }

        return jo;
    }

    public static String getAction(EMMessage message) {
        String action = "";
        try {
            // On a missing key the initial empty string is returned, so "" means both absent and
            // truly empty.
            action = getEmApnsExt(message).getString("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return action;
    }

    public static String getData(EMMessage message) {
        String data = "";
        try {
            data = getEmApnsExt(message).getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getEmPushTitle(EMMessage message) {
        String em_push_title = "";
        try {
            em_push_title = getEmApnsExt(message).getString("em_push_title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return em_push_title;
    }

    public static String getFromUserName(EMMessage message) {
        String from_user_name = "";
        try {
            from_user_name = getEmApnsExt(message).getString("from_user_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return from_user_name;
    }
}
