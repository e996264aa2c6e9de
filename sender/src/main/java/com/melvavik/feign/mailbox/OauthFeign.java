package com.melvavik.feign.mailbox;

import org.springframework.cloud.openfeign.FeignClient;

/**
 * [Description]
 * The OAuth service of the platform. Injected where the user is checked; no call is made of it here.
 *
 */
@FeignClient(name = "platform-oauth", url = "${platform.oauth.url}")
public interface OauthFeign {

}
