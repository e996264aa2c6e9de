/*
 * Gson helpers that test whether a member is absent or JSON null, and that merge one object's
 * members into another.
 */
package com.melvavik.utils.common.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * @desp 資料轉換相關 
 */
public class JsonUtils {
	
	public static boolean isNullJsonObjectTag (JsonObject json, String tag) {
	    if (json == null)
	    	return false;
	    return (json.get(tag) == null || json.get(tag).isJsonNull());
	}
	
	public static void combine(JsonObject source, JsonObject target) {
	    for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
	        // A key already in target gets source's value; source is left unchanged.
	        target.add(entry.getKey(), entry.getValue());
	    }
	}
}
