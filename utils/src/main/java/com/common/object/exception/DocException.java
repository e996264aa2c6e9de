package com.common.object.exception;

/**
 * A business failure carrying the status that the service answers.
 */
public class DocException extends Exception {

	private static final long serialVersionUID = -2867018474321604651L;
	private final ErrorCode errorCode;

	public DocException(ErrorCode errorCode) {
		this(errorCode, errorCode.getMessage());
	}

	public DocException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public DocException(int code, String message) {
		this(new ErrorCode(code, message), message);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
