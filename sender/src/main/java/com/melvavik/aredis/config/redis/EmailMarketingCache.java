package com.melvavik.aredis.config.redis;

import com.common.object.util.SystemEnv;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingSendInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * The Redis cache of the email marketings being sent.
 * Each marketing has a hash (key = marketing id) holding, under each sender's config id,
 * the JSON of what that sender needs to send it (EmailMarketingSendInfo).
 *
 */
@Component
public class EmailMarketingCache {

	/**
	 * Every call goes through this template's string serializers, so keys, fields and values are
	 * all plain strings.
	 */
	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	/**
	 * Stores the send info of a sender in the hash of the marketing.
	 * 
	 * @param emailMarketingId
	 *            the hash key
	 * @param configId
	 *            the field
	 * @param info
	 *            stored as JSON
	 */
	public void putCache(String emailMarketingId, String configId, EmailMarketingSendInfo info) {
		// Overwrites any earlier value of the same sender. The JSON comes from SystemEnv.GSON, so
		// readers must parse it with a matching Gson.
		hash().put(emailMarketingId, configId, SystemEnv.GSON.toJson(info));
	}

	/**
	 * @param emailMarketingId
	 *            the hash key
	 * @return the fields of the hash with their values; empty when there is none
	 */
	public Map<String, String> listField(String emailMarketingId) {
		Map<String, String> map = hash().entries(emailMarketingId);
		// A null result becomes an empty map; otherwise a copy is returned, so callers may change
		// it freely.
		return map == null ? new LinkedHashMap<>() : new LinkedHashMap<>(map);
	}

	/**
	 * @param key
	 *            the hash key
	 * @param field
	 *            the field of the hash
	 * @return the value of the field, or null
	 */
	public String findField(String key, String field) {
		return hash().get(key, field);
	}

	private HashOperations<String, String, String> hash() {
		return stringRedisTemplate.opsForHash();
	}

}
