/*
 * Wraps a single Long value. Because it is a wrapper type, the value is null when absent rather
 * than 0.
 */
package com.melvavik.mailbox.bean.api.response.param;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailSendParamInfo implements Serializable {

	private static final long serialVersionUID = 5559307791690306991L;

	private Long value;

}
