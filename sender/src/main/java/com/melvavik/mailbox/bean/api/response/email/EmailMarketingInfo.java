/*
 * Part of the EmailMarketingSendInfo that EmailMarketingCache stores. It holds the id, userId,
 * status, content, a blog byte array, and the scheduleType and scheduleNumber fields.
 */
package com.melvavik.mailbox.bean.api.response.email;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailMarketingInfo implements Serializable {

	private static final long serialVersionUID = 873664267751775584L;

	private String id;
	private String userId;
	private int status;
	private String content;
	private byte[] blog;
	private int scheduleType;
	private long scheduleNumber;

}
