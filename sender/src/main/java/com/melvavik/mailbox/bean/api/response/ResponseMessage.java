/*
 * The ResponseEntity body of each Feign method in this service: an int status, a message, and data
 * typed as Object, which callers convert to the type they expect.
 */
package com.melvavik.mailbox.bean.api.response;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ResponseMessage implements Serializable {

	private static final long serialVersionUID = 3697160881721395396L;

	private int status;
	private String message;
	private Object data;

}
