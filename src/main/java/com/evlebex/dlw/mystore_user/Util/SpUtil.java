/*
 * Keeps the login response in shared storage through SharedUtils: saveLoginInfo copies each listed
 * field of the JSON object under a key of the same name, as a string.
 */
package com.evlebex.dlw.mystore_user.Util;

import and.utils.data.file2io2data.SharedUtils;

import org.json.JSONObject;

public class SpUtil {
    public static void saveLoginInfo(JSONObject object) {

        // optString turns a missing key into an empty string and a number into its text, so each
        // key is written on every call and overwrites the previous login.
        SharedUtils.put("Id", object.optString("Id"));
        SharedUtils.put("Name", object.optString("Name"));
        SharedUtils.put("Reference", object.optString("Reference"));
        SharedUtils.put("AreaCode", object.optString("AreaCode"));
        SharedUtils.put("AreaName", object.optString("AreaName"));
        SharedUtils.put("HeadImg", object.optString("HeadImg"));
        SharedUtils.put("RealName", object.optString("RealName"));
        SharedUtils.put("Nickname", object.optString("Nickname"));

        SharedUtils.put("Balance", object.optString("Balance"));
        SharedUtils.put("W", object.optString("W"));
        SharedUtils.put("WPlus", object.optString("WPlus"));
        SharedUtils.put("WReduce", object.optString("WReduce"));
        SharedUtils.put("Integral", object.optString("Integral"));

        SharedUtils.put("QRCode", object.optString("QRCode"));
        SharedUtils.put("Status", object.optString("Status"));
        SharedUtils.put("CreateTime", object.optString("CreateTime"));
        SharedUtils.put("RoleTag", object.optString("RoleTag"));
        SharedUtils.put("StatusTag", object.optString("StatusTag"));
        SharedUtils.put("Token", object.optString("Token"));
        SharedUtils.put("Mobile", object.optString("Name"));

    }
}
