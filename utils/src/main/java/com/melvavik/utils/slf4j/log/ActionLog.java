/*
 * Gives each thread its own LoggerBean through a ThreadLocal, reached via a lazily built
 * singleton. initial must run first on a thread, since every other method reads that context and
 * throws NullPointerException without it. Each message is prefixed with the request id, and
 * writeActionlog or destroy ends the context.
 */
package com.melvavik.utils.slf4j.log;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ActionLog 服務記錄檔
 * 
 */
public class ActionLog {
	private static final Logger log = LoggerFactory.getLogger(ActionLog.class);
	
	private static ThreadLocal<LoggerBean> logger = new ThreadLocal<LoggerBean>();
	
	private ActionLog() {
	}

	private static class LazyHolder {
		public static final ActionLog INSTANCE = new ActionLog();

	}

	public static ActionLog getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	public void writeActionlog(int errorcode, Exception ex) {

		ActionLogBean actionlog = new ActionLogBean();
		String message = "";
		
		// Exception text is kept only for a nonzero error code with an exception present;
		// otherwise the message stays empty.
		if(ex != null && errorcode != 0)
			message = ex.getMessage();
		
		actionlog.setAction(logger.get().getAction());
		actionlog.setErrorCode(errorcode);
		actionlog.setMessage(message);
		// Elapsed milliseconds since initial: a start of 1000 and a current time of 1250 give 250.
		actionlog.setDuration(System.currentTimeMillis()- logger.get().getStarttime());
		actionlog.setCompany(logger.get().getCompanyid()); // 企業ID
		actionlog.setEmail(logger.get().getUserid()); // 使用者email
		
		// The summary goes to this class's own logger, not the one given to initial. Removing the
		// context afterwards keeps it from carrying over to the next task on a pooled thread.
		log.info(logger.get().getUuid() + "|" + actionlog);
		logger.remove();
	}
	
	public void warn(String message) {
		logger.get().getLog().warn(logger.get().getUuid() + "|" + message);
	}

	public void info(String message) {
		if (logger.get().getLog().isInfoEnabled()) {
			logger.get().getLog().info(logger.get().getUuid() + "|" + message);
		}
	}
	
	public void debug(String message) {
		if (logger.get().getLog().isDebugEnabled()) {
			logger.get().getLog().debug(logger.get().getUuid() + "|" + message);
		}
	}

	public void error(Throwable throwable, String message) {
		logger.get().getLog().error(logger.get().getUuid() + "|" + message,throwable);
	}
	
	public void error(Throwable throwable) {
		logger.get().getLog().error(logger.get().getUuid() + "|",throwable);
	}

	public void trace(String message) {
		if (logger.get().getLog().isTraceEnabled()) {
			logger.get().getLog().trace(logger.get().getUuid() + "|" + message);
		}
	}
	
	public void initial(Logger log,String action) {
		// The request id is a random UUID with its hyphens removed, 32 hex characters.
		logger.set(new LoggerBean(log, action, UUID.randomUUID().toString().replace("-", "")));
	}
	
	public void destroy() {
		logger.remove();
	}
	
	public void setUser(String userid) {
		logger.get().setUserid(userid);
	}
	
	public void setCompany(String companyid) {
		logger.get().setCompanyid(companyid);
	}

	public void setInfo(String info) {
		logger.get().setInfo(info);
	}
}
