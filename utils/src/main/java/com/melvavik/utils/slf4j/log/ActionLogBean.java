package com.melvavik.utils.slf4j.log;

import java.io.Serializable;

import lombok.Data;

/**
 * What an ActionLog records of one action: its name, result and duration.
 */
@Data
public class ActionLogBean implements Serializable {

	private static final long serialVersionUID = 2712387216553329431L;
	private String action;
	private int errorCode;
	private String message;
	private long duration;
	private String company;
	private String email;

}
