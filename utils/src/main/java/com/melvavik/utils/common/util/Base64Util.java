/*
 * Static string helpers: a null-or-empty fallback, a random alphanumeric key generator, and a test
 * for AES-tagged Base64 requests built on a Base64 shape check.
 */
package com.melvavik.utils.common.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * @desp 外部調用功能 
 */
public class Base64Util {
	
	/**
	 * 取代空值字串
	 * @param name
	 * @param refname
	 * @return name 為空時回傳 refname
	 */
    public static String replaceNull(String name, String refname) {
        if ((name == null) || "".equals(name)) {
            return refname;
        }
        return name;
    }

    /**
     * 自動產生key
     * @param size : 指定長度
     * @return 隨機名稱字串
     */
    public static String generateRandomKey(int size) {
        // Each character is drawn uniformly from these 62 with SecureRandom; a size of zero or
        // less returns an empty string.
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        int alphabetLength = alphabet.length();
        
        String randomKey = "";
        Random random = new SecureRandom();
        for (int i = 0; i < size; i++){ 
            randomKey += alphabet.charAt(random.nextInt(alphabetLength));
        }
        return randomKey;
    }
    
    /**
	 * 辨別是編碼或解碼
	 * @param message : 訊息
	 * @return 解碼模式
	 */
    public static boolean isBase64Decode(final String message) {
    	// Only a shape check: Base64 text comes in 4-character groups, so a length of 5 fails here
    	// before the pattern runs; null input throws.
    	if(message.length() % 4 != 0){
    		return false;
    	}
		
		final String patternStr = "^[A-Za-z0-9/+=]*$";
		return message.matches(patternStr);
	}
    
    /**
	 * 辨別是否為加密電文
	 * @param request : source
	 * @return 是否為加密電文
	 */
    public static boolean isEncryptRequest(String request) {
    	boolean isEncrypt = false;

    	// For "AES|abcd" the parts are "AES" and "abcd", giving true; "AES|" splits to just
    	// ["AES"] because split drops trailing empty parts, so the result is false.
    	String[] distinguish = request.split("\\|");
    	if (distinguish.length >= 2) {
    		if (isBase64Decode(distinguish[1]) && distinguish[0].equals("AES")) {
    			isEncrypt = true;
    		}
    	} 
    	
    	return isEncrypt;
    }
}
