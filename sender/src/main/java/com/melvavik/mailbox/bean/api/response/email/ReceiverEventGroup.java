/*
 * Pairs a groupId string with an int type. The type is a bare int, with no enum limiting its
 * values.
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
public class ReceiverEventGroup implements Serializable {

	private static final long serialVersionUID = 3412598790998688591L;

	private String groupId;
	private int type;

}
