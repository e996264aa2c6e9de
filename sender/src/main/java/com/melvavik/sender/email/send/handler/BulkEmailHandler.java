/*
 * Runs an email marketing send in the background. handle, on the senderExecutor pool, marks the
 * marketing as sending, seeds its START and END dashboard scores and passes control to
 * handleBulkLogical. That path checks the stored status, takes the TRANSACTION dashboard count as
 * the sending quota and switches the status to SENDING. It then pages the preparing receivers into
 * mailReceiver while gathering senders from the report service. Finally startMailSender rewrites
 * links, caches each sender's decrypted protocol, queues a user email message and starts consumer
 * workers. Any failure other than the all-sent case leaves the marketing ABNORMAL.
 */
package com.melvavik.sender.email.send.handler;

import com.melvavik.aredis.config.redis.EmailMarketingCache;
import com.melvavik.email.sender.MailConfiguration;
import com.melvavik.feign.mailbox.EpcFeign;
import com.melvavik.feign.mailbox.EppFeign;
import com.melvavik.feign.mailbox.ScheduleFeign;
import com.melvavik.feign.mailbox.SenderReportFeign;
import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingStatusRequest;
import com.melvavik.mailbox.bean.api.request.mail.MailsReceiver;
import com.melvavik.mailbox.bean.api.request.mail.config.EmailSenderFinder;
import com.melvavik.mailbox.bean.api.request.mail.config.UserEmailConfigRegister;
import com.melvavik.mailbox.bean.api.request.mail.receiver.EmailMarketingReceiverConvert;
import com.melvavik.mailbox.bean.api.request.producer.QueueInfo;
import com.melvavik.mailbox.bean.api.request.queue.MessageSender;
import com.melvavik.mailbox.bean.api.request.user.email.UserEmailMessage;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingInfo;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingSendInfo;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiverInfo;
import com.melvavik.mailbox.bean.api.response.email.config.ProtocolConfig;
import com.melvavik.mailbox.bean.api.response.user.email.EmailSendableConfig;
import com.melvavik.mailbox.bean.dao.email.UserEmailConfiguration;
import com.melvavik.mailbox.bean.dao.email.marketing.dashboard.EmailMarketingDashboard;
import com.melvavik.mailbox.bean.dao.user.UserLevel;
import com.melvavik.mailbox.bean.dao.user.UserSecretKey;
import com.melvavik.mailbox.config.EmailMarketingDashboardEnum;
import com.melvavik.mailbox.config.EmailMarketingStatusEnum;
import com.melvavik.mailbox.dao.manager.EmailConfigManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingDashboardManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingReceiverManager;
import com.melvavik.mailbox.dao.manager.ProtocolGroupManager;
import com.melvavik.mailbox.dao.manager.ScheduleManager;
import com.melvavik.mailbox.dao.manager.UserManager;
import com.melvavik.schedule.bean.api.request.schedule.EmailMarketingScheduleRegister;
import com.melvavik.sender.bean.queue.QueueName;
import com.melvavik.sender.config.ProtocolType;
import com.melvavik.sender.config.RedisFieldKey;
import com.melvavik.sender.config.SchedlueStatusEnum;
import com.melvavik.sender.config.SchedlueTypeEnum;
import com.melvavik.sender.logical.email.MailReceiver;
import com.melvavik.sender.mail.register.EmailMarketingSendingStateChangable;
import com.melvavik.sender.utils.MelvavikEncrypt;
import com.melvavik.sender.utils.EmailTryTest;
import com.melvavik.sender.worker.ConsumerCreateWorker;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.common.object.util.SystemEnv;
import com.common.object.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * Sends the emails of an email marketing in bulk.
 *
 */
@Slf4j
@Component("bulkEmailHandler")
public class BulkEmailHandler {

	/**
	 * Page size for DATE schedules and the default size of the last page; a quota of 120000 is
	 * read as pages of 50000, 50000 and 20000.
	 */
	private static final int MAX_NUM = 50000;

	@Autowired
	private EmailMarketingManager emailMarketingManager;
	@Autowired
	private EmailConfigManager emailConfigManager;
	@Autowired
	private UserManager userManager;
	@Autowired
	private EmailMarketingCache emailMarketingCache;
	@Autowired
	private EmailMarketingReceiverManager emailMarketingReceiverManager;
	@Autowired
	private MailReceiver mailReceiver;
	@Autowired
	private EmailMarketingDashboardManager emailMarketingDashboardManager;
	@Autowired
	private ScheduleManager scheduleManager;
	@Autowired
	private EmailMarketingClickConversion emailMarketingClickConversion;
	@Autowired
	private ProtocolGroupManager protocolGroupManager;
	@Autowired
	private EpcFeign epcFeign;
	@Autowired
	private EppFeign eppFeign;
	@Autowired
	private SenderReportFeign senderReportFeign;
	@Autowired
	private ScheduleFeign scheduleFeign;
	@Autowired
	private MailSenderBuilder mailSenderBuilder;
	@Autowired
	private EmailMarketingSendingStateChangable emailMarketingSendingStateChangable;

	/**
	 * Callers do not wait for this method, so failures reach them only through the ABNORMAL status
	 * set in finally.
	 */
	@Async("senderExecutor")
	public void handle(MailsReceiver request) throws Exception {

		// Holds the failure to report; it stays null on success or when every mail was already
		// sent.
		Exception ex = null;
		try {
			// change sending state of email marketing
			emailMarketingSendingStateChangable.execute(
					EmailMarketingReceiverConvert.builder().emailMarketingId(request.getEmailMarketingId()).build());
			// start time 
			emailMarketingDashboardManager.buildUserEmailDashboard(EmailMarketingDashboard.builder()
					.emailMarketingId(request.getEmailMarketingId()).param(EmailMarketingDashboardEnum.START.getParam())
					.score(0d).build());
			// end time 
			emailMarketingDashboardManager.buildUserEmailDashboard(EmailMarketingDashboard.builder()
					.emailMarketingId(request.getEmailMarketingId()).param(EmailMarketingDashboardEnum.END.getParam())
					.score(-1d).build());
			// send email
			handleBulkLogical(request);
		} catch (DocException e) {
			ex = e;
			log.error(ex.getMessage(), ex);
			// all mails were sent: handleEmptyReceiver has finished the email marketing, it is not abnormal
			if (e.getErrorCode().getCode() == AgitgCode.MAIL_SENT_ALL.getStatus().getCode())
				ex = null;
		} catch (Exception e) {
			ex = e;
			log.error(ex.getMessage(), ex);
		} finally {
			// Runs after either catch block, so the marketing is marked ABNORMAL with the
			// exception message as memo whichever step failed.
			if (ex != null) {
				// change email marketing state to be abnormal for exception
				senderReportFeign.updateEmailMarketingStatus(
						EmailMarketingStatusRequest.builder().emailMarketingId(request.getEmailMarketingId())
								.status(EmailMarketingStatusEnum.ABNORMAL.getStatus()).memo(ex.getMessage()).build());
			}
		}
	}

	/**
	 * Sets the email marketing to sending, queues its receivers and starts the senders.
	 * 
	 * @param request
	 * @throws Exception
	 * @throws DocException
	 */
	private void handleBulkLogical(MailsReceiver request) throws DocException, Exception {
		String emailMarketingId = request.getEmailMarketingId();
		// Throws before any status change if the marketing is already SENDING or RECEIVING.
		EmailMarketingInfo emailMarketingInfo = findEmailMarketingInfo(request);
		// find the total for sending
		long myLastAvailableNum = emailMarketingDashboardManager.findKeyTimes(emailMarketingId,
				EmailMarketingDashboardEnum.TRANSACTION.getParam());
		// change the status to sending
		int updateStatus = emailMarketingManager.updateEmailMarketingStatus(emailMarketingId,
				EmailMarketingStatusEnum.SENDING.getStatus(), EmailMarketingStatusEnum.SENDING.getDescription());
		// Exactly one updated row is required to go on; any other count aborts with
		// ILLEGAL_ARGUMENT, which handle turns into an ABNORMAL status.
		if (updateStatus != 1) {
			throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "The topic of Email is sending.");
		}
		// find sender configuration
		List<EmailSendableConfig> senders = new ArrayList<>();
		// Fills senders as a side effect and returns how many receivers were fetched into the
		// queue; startMailSender uses that count to size consumers.
		int total = sendMailReceiverQueue(emailMarketingInfo, myLastAvailableNum, senders);
		log.debug("Start senders: " + senders);
		// start sending emails
		startMailSender(emailMarketingInfo, senders, total);
	}

	/**
	 * push mail reciver into queue
	 * @param emailMarketingInfo
	 * @param myLastAvailableNum
	 * @param senders
	 * @return total number of receivers
	 * @throws SQLException
	 * @throws Exception
	 */
	private int sendMailReceiverQueue(EmailMarketingInfo emailMarketingInfo, long myLastAvailableNum,
			List<EmailSendableConfig> senders) throws SQLException, Exception {
		// DATE schedules page through receivers MAX_NUM at a time, while other schedule types
		// queue a single page of scheduleNumber receivers.
		long limit = (emailMarketingInfo.getScheduleType() == SchedlueTypeEnum.DATE.getStatus()) ? MAX_NUM
				: emailMarketingInfo.getScheduleNumber();
		log.debug("EmailMarketingInfo=" + emailMarketingInfo);
		long MAX_PAGE = 1;
		long LAST_LIMIT = MAX_NUM;
		// The quota caps the page: a quota of 30000 against a limit of 50000 makes limit 30000 and
		// reads one page. Otherwise the quota is split into pages, so 120000 over 50000 gives
		// MAX_PAGE 3 and LAST_LIMIT 20000, and 100000 gives MAX_PAGE 2 and LAST_LIMIT 50000.
		if (myLastAvailableNum < limit) {
			limit = myLastAvailableNum;
			MAX_PAGE = 1;
		} else {
			MAX_PAGE = (myLastAvailableNum % limit == 0) ? myLastAvailableNum / limit
					: (myLastAvailableNum / limit) + 1;
			LAST_LIMIT = (myLastAvailableNum % limit == 0) ? limit : myLastAvailableNum % limit;
		}
		// A quota of zero leaves limit at zero, so the run stops with MAX_SEND_NUMBER_INFFICIENT
		// before any receiver is read.
		if (limit == 0)
			throw new DocException(AgitgCode.MAX_SEND_NUMBER_INFFICIENT.getStatus());
		int page = 1;
		// fetch the first page of receivers
		MarketingReceiverInfo receivers = emailMarketingReceiverManager
				.listPreparingSendMarketingReceiverByEmailMarketingId(emailMarketingInfo.getUserId(),
						emailMarketingInfo.getId(), (page - 1) * (int) limit, (int) limit);

		if (receivers == null) {
			throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Mail is not found any receiver.");
		}

		// When no preparing receivers remain, the marketing is finished first and then
		// MAIL_SENT_ALL is thrown, which handle treats as success.
		if (receivers.getTotal() == 0) {
			// Sending Completed
			handleEmptyReceiver(emailMarketingInfo.getId(), emailMarketingInfo.getScheduleType());
			throw new DocException(AgitgCode.MAIL_SENT_ALL.getStatus(), "All mails were sent successfully");
		}

		// start time 
		emailMarketingDashboardManager.buildUserEmailDashboard(
				EmailMarketingDashboard.builder().emailMarketingId(emailMarketingInfo.getId())
						.param(EmailMarketingDashboardEnum.START.getParam()).score(TimeUtils.getInstance().localMillis())
						.build());

		// Counts only the receivers fetched on this page; receivers.getTotal() is the count passed
		// to findSender.
		int total = receivers.getList().size();
		// find sender group.
		String senderGroupId = protocolGroupManager.findGroupIdByMarketingId(emailMarketingInfo.getId());
		// send email queue
		if (emailMarketingInfo.getScheduleType() == SchedlueTypeEnum.DATE.getStatus()) {
			// Merges the senders returned for each page; the LinkedHashSet drops any entry equal
			// to one already seen and keeps first-seen order.
			Set<EmailSendableConfig> senderSet = new LinkedHashSet<>();
			// for the date mode
			log.debug("Receivers Total: " + receivers.getTotal());
			// Ends when a fetched page is empty or after MAX_PAGE pages. With MAX_PAGE 3 and
			// LAST_LIMIT 20000, page 1 is handled, page 2 is read at offset 50000, page 3 is read
			// with limit 20000 at offset 100000, and page 4 breaks.
			while (!receivers.getList().isEmpty()) {
				// Senders are looked up again for each page, and each page goes to mailReceiver
				// with its own senders.
				List<EmailSendableConfig> _senders = findSender(emailMarketingInfo.getUserId(),
						emailMarketingInfo.getId(), senderGroupId, receivers.getTotal());
				senderSet.addAll(_senders);
				mailReceiver.handle(emailMarketingInfo.getUserId(), emailMarketingInfo.getId(), _senders, receivers);
				page++;
				if (MAX_PAGE < page)
					break;
				if (MAX_PAGE == page)
					limit = LAST_LIMIT;
				// fetch the next page of receivers
				receivers = emailMarketingReceiverManager.listPreparingSendMarketingReceiverByEmailMarketingId(
						emailMarketingInfo.getUserId(), emailMarketingInfo.getId(), (page - 1) * MAX_NUM, (int) limit);
				// Adds each new page's size, so the returned total covers every queued page.
				total += receivers.getList().size();
			}
			log.debug("senderSet: {}", senderSet.toString());
			// Copies the merged senders into the caller's list, which is how handleBulkLogical
			// receives them.
			senders.addAll(senderSet);
			return total;
		}
		// for the other schedule modes
		senders.addAll(findSender(emailMarketingInfo.getUserId(), emailMarketingInfo.getId(), senderGroupId,
				receivers.getTotal()));
		// Non-DATE schedules queue only this first page, and their senders go straight into the
		// caller's list.
		mailReceiver.handle(emailMarketingInfo.getUserId(), emailMarketingInfo.getId(), senders, receivers);
		return total;
	}

	/**
	 * find sender
	 * @param userId
	 * @param emailMarketingId
	 * @param senderGroupId
	 * @param receivers
	 * @return
	 * @throws DocException
	 * @throws SQLException
	 * @throws Exception
	 */
	public List<EmailSendableConfig> findSender(final String userId, final String emailMarketingId,
			String senderGroupId, int receivers) throws DocException, SQLException, Exception {
		// Queries the report service with the user, the sender group and the receiver count.
		ResponseEntity<ResponseMessage> resp = senderReportFeign.findSender(
				EmailSenderFinder.builder().userId(userId).groupId(senderGroupId).number(receivers).build());
		// The response data is loosely typed, so it is serialised back to JSON and parsed as a
		// list of EmailSendableConfig.
		List<EmailSendableConfig> senders = new Gson().fromJson(new Gson().toJson(resp.getBody().getData()),
				new TypeToken<ArrayList<EmailSendableConfig>>() {
				}.getType());
		// A null or empty list aborts with SMTP_UNSETTING, which handle reports as ABNORMAL.
		if (null == senders || senders.isEmpty()) {// no SMTP setting
			throw new DocException(AgitgCode.SMTP_UNSETTING.getStatus());
		}
		log.debug("Senders: " + senders);
		
		return senders;
	}

	/**
	 * when the reciver is empty, update email marketing status to be finish for
	 * sending
	 * 
	 * @param emailMarketingId
	 * @param scheduleType
	 *            schedule Type
	 * @throws SQLException
	 * @throws Exception
	 */
	private void handleEmptyReceiver(final String emailMarketingId, int scheduleType) throws SQLException, Exception {
		// DAILY schedules are also revoked remotely; only a 200 response whose body status is 0
		// marks the schedule FINISH.
		if (scheduleType == SchedlueTypeEnum.DAILY.getStatus()) {
			ResponseEntity<ResponseMessage> resp = scheduleFeign
					.revoke(EmailMarketingScheduleRegister.builder().emailMarketingId(emailMarketingId).build());
			if (resp.getStatusCode() == HttpStatus.OK && resp.getBody().getStatus() == 0) {
				// finish schedule
				scheduleManager.updateScheduleStatus(emailMarketingId, null, SchedlueStatusEnum.FINISH.getStatus(),
						SchedlueStatusEnum.REVOKE.getMessage());
				// update email marketing status to finished sending
				emailMarketingManager.updateEmailMarketingStatus(emailMarketingId,
						EmailMarketingStatusEnum.FINISH_SEND.getStatus(),
						EmailMarketingStatusEnum.FINISH_SEND.getDescription());
			}
		}
		// Every schedule type ends here with FINISH_SEND, including a DAILY one whose revoke did
		// not succeed.
		emailMarketingManager.updateEmailMarketingStatus(emailMarketingId, EmailMarketingStatusEnum.FINISH_SEND.getStatus(),
				EmailMarketingStatusEnum.FINISH_SEND.getDescription());
	}

	/**
	 * caches the protocol of each sender, queues the user email message and starts the consumers for the sender
	 * 
	 * @param emailMarketingInfo
	 * @param senders
	 * @throws SQLException
	 * @throws Exception
	 */
	private void startMailSender(EmailMarketingInfo emailMarketingInfo, List<EmailSendableConfig> senders,
			int total) throws SQLException, Exception {
		// With no senders, nothing starts and the links are not rewritten.
		if (senders.isEmpty())
			return;
		// The rewritten content replaces the original both on the object cached below and in
		// storage. A failure here marks ABNORMAL and returns without rethrowing, so handle does
		// not report it again and no sender starts.
		try {
			// convert link to track
			String html = emailMarketingClickConversion.convertLink(emailMarketingInfo);
			emailMarketingInfo.setContent(html);
			// update email blog
			emailMarketingManager.updateEmailMarketingBlog(emailMarketingInfo.getId(), html);
		} catch (Exception ex) {
			log.error(ex.getLocalizedMessage(), ex);
			senderReportFeign.updateEmailMarketingStatus(
					EmailMarketingStatusRequest.builder().emailMarketingId(emailMarketingInfo.getId())
							.status(EmailMarketingStatusEnum.ABNORMAL.getStatus()).memo(ex.getMessage()).build());
			return;
		}
		// The user's secret key and code are looked up once and decrypt every sender's stored
		// setting below.
		UserSecretKey secretKey = userManager.findSecretKeyByUserId(emailMarketingInfo.getUserId());
		for (EmailSendableConfig sender : senders) {
			log.debug("EmailConfig--> {} has {}", sender.getId(), sender.getTimes());
			// A sender without an id gets no cache entry, no queue message and no consumers.
			if (StringUtils.isBlank(sender.getId()))
				continue;
			// A failure to load, decrypt or cache one sender is only logged, and its queue message
			// and consumers still follow.
			try {
				ProtocolConfig protocol = emailConfigManager.findEmailConfigById(sender.getId());
				// decrypt SMTP or IMAP configuration
				String setting = MelvavikEncrypt.getInstance().decryptSetting(secretKey.getSecretKey(),
						secretKey.getSecretCode(), protocol.getEncryptSetting());
				MailConfiguration emailConfig = SystemEnv.GSON.fromJson(setting, MailConfiguration.class);
				emailConfig.setSender(sender.getEmail());
				emailConfig.setSenderName(sender.getSender());
				// The decrypted setting, with this sender's address and name, replaces the
				// encrypted one, so the cached protocol holds only the plain setting.
				protocol.setSetting(SystemEnv.GSON.toJson(emailConfig));
				protocol.setEncryptSetting(null);
				EmailMarketingSendInfo emailMarketingSendInfo = EmailMarketingSendInfo.builder().protocol(protocol)
						.emailMarketingInfo(emailMarketingInfo).build();
				// register cache
				emailMarketingCache.putCache(emailMarketingInfo.getId(), sender.getId(), emailMarketingSendInfo);
			} catch (Exception ex) {
				log.error(ex.getLocalizedMessage(), ex);
			}
			// send the user email message to the user email queue
			eppFeign.sendMessage(MessageSender.builder()
					.queueInfo(QueueInfo.builder().userId(emailMarketingInfo.getUserId())
							.queueName(QueueName.UserEmail.getName()).groupKey(QueueName.UserEmail.getGroupKey())
							.groupValue(emailMarketingInfo.getUserId()).build())
					.message(SystemEnv.GSON.toJson(UserEmailMessage.builder().type("EC-01")
							.emailMarketingId(emailMarketingInfo.getId()).userId(emailMarketingInfo.getUserId())
							.configId(sender.getId()).param(RedisFieldKey.EMAIL_HANDLING.getKey())
							.value(sender.getTimes()).isInitial(true).build()))
					.build());
			// resizeConsumer returns ceil(total / consumerScale) only when the sender's domain is
			// blank or unknown and that value exceeds 3; otherwise it returns 0 and no worker
			// starts.
			int consumers = mailSenderBuilder.resizeConsumer(sender, total);
			if (consumers > 0) {
				UserLevel userlevel = userManager.findUserLevel(emailMarketingInfo.getUserId());
				// Caps consumers at the user level's maximum mail threads; for example, 8
				// requested against a maximum of 5 starts 5.
				consumers = consumers > userlevel.getMaxMailThread() ? userlevel.getMaxMailThread() : consumers;
				new ConsumerCreateWorker(epcFeign, QueueName.EmailSender, sender.getId(), consumers).start();
			}
		}
	}

	/**
	 * find the basic information to handle the business
	 * 
	 * @param request
	 * @return the email marketing; if state is sending or receiving then throw a DocException
	 * @throws SQLException
	 * @throws Exception
	 * @throws DocException
	 */
	private EmailMarketingInfo findEmailMarketingInfo(MailsReceiver request)
			throws SQLException, Exception, DocException {
		// Only the SENDING and RECEIVING statuses are rejected; any other status passes through.
		EmailMarketingInfo emailMarketingInfo = emailMarketingManager.findEmailMarketing(request.getEmailMarketingId());
		if (emailMarketingInfo.getStatus() == EmailMarketingStatusEnum.SENDING.getStatus()) {
			throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Email is sending E-Mail.");
		}
		if (emailMarketingInfo.getStatus() == EmailMarketingStatusEnum.RECEIVING.getStatus()) {
			throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Email is handling receivers.");
		}
		return emailMarketingInfo;
	}

	/**
	 * Builds the list of working email configs for a marketing from its Email-type group configs,
	 * or else one fallback config, and fails with SMTP_UNSETTING when neither exists.
	 */
	@Deprecated
	private List<UserEmailConfiguration> initialUserEmailConfigGroup(final String userId, final String emailMarketingId)
			throws SQLException, Exception, DocException {
		List<UserEmailConfiguration> userEmailGroupConfigurations = emailMarketingManager
				.listEmailProtocolGroupByMarketingId(emailMarketingId, ProtocolType.Email.getType());
		if (userEmailGroupConfigurations.isEmpty()) {
			UserEmailConfiguration config = emailMarketingManager.findOneEmailConfigSenderByMarketingId(emailMarketingId,
					ProtocolType.Email.getType());
			if (config == null)
				throw new DocException(AgitgCode.SMTP_UNSETTING.getStatus());
			userEmailGroupConfigurations.add(config);
		}
		UserSecretKey secretKey = userManager.findSecretKeyByUserId(userId);
		int size = userEmailGroupConfigurations.size();
		// Each config is decrypted and tried; a successful try sets status 1 with the SUCCESS
		// message.
		for (int i = 0; i < size; i++) {
			String setting = MelvavikEncrypt.getInstance().decryptSetting(secretKey.getSecretKey(),
					secretKey.getSecretCode(), userEmailGroupConfigurations.get(i).getEncryptSetting());
			UserEmailConfigRegister reg = new Gson().fromJson(setting, UserEmailConfigRegister.class);
			try {
				EmailTryTest.getInstance().tryEmail(reg);
				// clear the memo message
				emailConfigManager.updateStatusEmailConfig(userEmailGroupConfigurations.get(i).getId(),
						1, AgitgCode.SUCCESS.getStatus().getMessage());
			} catch (Exception ex) {
				// A failed try records status 4 with the error and removes the config, then
				// refreshes size and steps i back so the element shifted into slot i is tried
				// next.
				emailConfigManager.updateStatusEmailConfig(userEmailGroupConfigurations.get(i).getId(),
						4, ex.getMessage());
				userEmailGroupConfigurations.remove(i);
				size = userEmailGroupConfigurations.size();
				i--;
			}
		}
		return userEmailGroupConfigurations;
	}

}
