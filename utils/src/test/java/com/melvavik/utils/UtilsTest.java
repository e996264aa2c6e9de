/*
 * Unit tests pinning the behaviour of Base64Util, JsonUtils and APIMessage through example inputs
 * and expected outputs.
 */
package com.melvavik.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavik.utils.common.bean.APIMessage;
import com.melvavik.utils.common.util.Base64Util;
import com.melvavik.utils.common.util.JsonUtils;

import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void base64Util() {
		// Both null and the empty string fall back to the default; any other value is returned as
		// is.
		assertThat(Base64Util.replaceNull(null, "guest")).isEqualTo("guest");
		assertThat(Base64Util.replaceNull("", "guest")).isEqualTo("guest");
		assertThat(Base64Util.replaceNull("ann", "guest")).isEqualTo("ann");
		// A random key has the requested length and uses only digits and ASCII letters.
		assertThat(Base64Util.generateRandomKey(16)).matches("[0-9A-Za-z]{16}");
		assertThat(Base64Util.isBase64Decode("aGVsbG8=")).isTrue();
		assertThat(Base64Util.isBase64Decode("aGVsbG8")).isFalse(); // not a multiple of 4
		assertThat(Base64Util.isBase64Decode("aGV-bG8=")).isFalse();
		// A request counts as encrypted only with an AES prefix before a pipe; another algorithm
		// name, or no pipe and payload, is rejected.
		assertThat(Base64Util.isEncryptRequest("AES|aGVsbG8=")).isTrue();
		assertThat(Base64Util.isEncryptRequest("RSA|aGVsbG8=")).isFalse();
		assertThat(Base64Util.isEncryptRequest("AES")).isFalse();
	}

	@Test
	void jsonUtils() {
		JsonObject target = JsonParser.parseString("{\"a\":0,\"b\":2}").getAsJsonObject();
		// Source fields overwrite or add to the target: a goes from 0 to 1, b stays, and the JSON
		// null n is copied as a member.
		JsonUtils.combine(JsonParser.parseString("{\"a\":1,\"n\":null}").getAsJsonObject(), target);
		assertThat(target.toString()).isEqualTo("{\"a\":1,\"b\":2,\"n\":null}");
		assertThat(JsonUtils.isNullJsonObjectTag(target, "a")).isFalse();
		// A JSON null and an absent key both count as null, yet a null object yields false.
		assertThat(JsonUtils.isNullJsonObjectTag(target, "n")).isTrue();
		assertThat(JsonUtils.isNullJsonObjectTag(target, "missing")).isTrue();
		assertThat(JsonUtils.isNullJsonObjectTag(null, "a")).isFalse();
	}

	@Test
	void apiMessagePagesByTenFromPageOne() {
		// The two-argument constructor defaults to page 1 with 10 per page; the three-argument
		// form sets page and limit and leaves content null.
		assertThat(new APIMessage("token", "content")).hasToString("APIMessage [token=token, content=content, page=1, limit=10]");
		assertThat(new APIMessage("token", 3, 50)).extracting("content", "page", "limit").containsExactly(null, 3, 50);
	}
}
