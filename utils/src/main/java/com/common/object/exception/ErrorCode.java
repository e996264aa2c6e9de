/*
 * Serializable value object pairing an integer code with a message; Lombok generates its
 * accessors, equality, builder and both constructors.
 */
package com.common.object.exception;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A status code with its message.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ErrorCode implements Serializable {

	private static final long serialVersionUID = 4411632580245983110L;
	private int code;
	private String message;

}
