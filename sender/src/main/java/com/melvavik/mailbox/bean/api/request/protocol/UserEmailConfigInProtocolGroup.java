/*
 * One sender config within a protocol group. It holds id, sender and email strings, the esetting
 * bytes, and two primitive longs, maxTransaction and times, each 0 when unset.
 */
package com.melvavik.mailbox.bean.api.request.protocol;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserEmailConfigInProtocolGroup implements Serializable {

	private static final long serialVersionUID = 8906213389421914295L;

	private String id;
	private String sender;
	private String email;
	private byte[] esetting;
	private long maxTransaction;
	private long times;

}
