/*
 * Holds one thread's logging context. The caller's logger, action name, request id and start time
 * are fixed at construction, while user, company and free-text info are set afterwards through
 * setters.
 */
package com.melvavik.utils.slf4j.log;

import java.io.Serializable;

import org.slf4j.Logger;

/**
 * Per-thread logging context: logger, action, request uuid and user data.
 *
 */
public class LoggerBean implements Serializable {
	
	private static final long serialVersionUID = -3294539361093210368L;

	private Logger log;
	
    private String action;
    
    private String uuid;
    
    private long starttime;
    
    private String userid;
    
    private String companyid;

    private String info;
       
	public LoggerBean(Logger log,String action,String uuid) {
		this.action = action;
		this.log = log;
		this.uuid = uuid;
		// The start time is taken here, so durations measured against it cover everything from the
		// moment the context is created.
		this.starttime = System.currentTimeMillis();
	}
	
	public Logger getLog() {
		return log;
	}
	public String getUuid() {
		return uuid;
	}

	public String getAction() {
		return action;
	}
	public long getStarttime() {
		return starttime;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserid() {
		return userid;
	}
	
	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Only the request id is printed; the other fields are left out of the text.
		builder.append("LoggerBean [ \n\t\t uuid=");
		builder.append(uuid);
		builder.append(" ]");
		return builder.toString();
	}

}
