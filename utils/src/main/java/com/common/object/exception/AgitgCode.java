package com.common.object.exception;

/**
 * The statuses that the services answer; 0 is success.
 */
public enum AgitgCode {
	SUCCESS(0, "Success"),
	GENERAL_ERROR(500, "System error"),
	SQL_ERROR(501, "Database error"),
	ILLEGAL_ARGUMENT(1001, "Illegal argument"),
	ILLEGAL_MAIL_MARKETING_ID(1002, "Illegal email marketing id"),
	SENDING_MAIL_MARKETING_ID(1003, "The email marketing is sending"),
	HANDING_RECEIVER_MAIL_MARKETING_ID(1004, "The email marketing is handling its receivers"),
	MAIL_SENT_ALL(1005, "All mails were sent"),
	MAX_SEND_NUMBER_INFFICIENT(1006, "The number of mails left to send is insufficient"),
	SMTP_UNSETTING(1007, "No SMTP sender is set"),
	USER_SENDER_UNSETTING(1008, "The user has no sender"),
	EMAIL_MARKTING_SCHEDULING_FAIL(1009, "Scheduling the email marketing failed"),
	FAIL_QUEUE_SEND_ERROR(1010, "Sending to the queue failed");

	private int code;
	private String message;

	AgitgCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ErrorCode getStatus() {
		return new ErrorCode(code, message);
	}
}
