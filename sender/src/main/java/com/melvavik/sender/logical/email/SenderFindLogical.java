/*
 * Chooses which of a user's email sender configurations will carry a requested number of sends,
 * splitting the number across configurations that still have quota. It lists sendable configs
 * either for all of the user's configs or, when a group id is given, for that group, and fails
 * with USER_SENDER_UNSETTING when the list is empty. It then walks the list in order and gives
 * each config up to its free quota, maxTransaction minus times. For each config it decrypts the
 * config's setting with the user's secret key to find the host, and adds the allotment to the SEND
 * field of the user's dashboard. It stops as soon as the whole number is allotted and returns one
 * EmailSendableConfig per config used.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.email.sender.MailConfiguration;
import com.melvavik.mailbox.bean.api.request.mail.config.EmailSenderFinder;
import com.melvavik.mailbox.bean.api.request.protocol.UserEmailConfigInProtocolGroup;
import com.melvavik.mailbox.bean.api.response.user.email.EmailSendableConfig;
import com.melvavik.mailbox.bean.dao.user.UserSecretKey;
import com.melvavik.mailbox.bean.dao.user.dashboard.UserEmailDashboard;
import com.melvavik.mailbox.config.ProtocolTypeEnum;
import com.melvavik.mailbox.config.UserEmailDashboardEnum;
import com.melvavik.mailbox.dao.manager.ProtocolGroupManager;
import com.melvavik.mailbox.dao.manager.UserEmailDashboardManager;
import com.melvavik.mailbox.dao.manager.UserManager;
import com.melvavik.sender.config.EmailSenderEnum;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.melvavik.sender.utils.MelvavikEncrypt;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.melvavik.utils.slf4j.log.ActionLog;
import com.common.object.util.SystemEnv;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("senderFindLogical")
public class SenderFindLogical extends AbstractLogical<EmailSenderFinder> {

	@Autowired
	private ProtocolGroupManager protocolGroupManager;

	@Autowired
	private UserEmailDashboardManager userEmailDashboardManager;

	@Autowired
	private UserManager userManager;

	@Override
	protected void initial(EmailSenderFinder request) throws DocException, Exception {
		ActionLog.getInstance().debug("Request=" + request);
	}

	@Override
	protected void check(EmailSenderFinder request) throws DocException, Exception {
		if (StringUtils.isBlank(request.getUserId())) {
			throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "User is empty.");
		}

		// Zero or negative numbers are rejected, so remaining starts at 1 or more.
		if (request.getNumber() <= 0) {
			throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "number is illegal.");
		}
	}

	@Override
	protected Object logical(EmailSenderFinder request) throws DocException, Exception {
		List<UserEmailConfigInProtocolGroup> list = new ArrayList<UserEmailConfigInProtocolGroup>();
		// A blank group id means every sendable config the user has; otherwise only configs in the
		// given group are considered.
		if (StringUtils.isBlank(request.getGroupId())) {
			list = protocolGroupManager.listMySendable(request.getUserId(), UserEmailDashboardEnum.SEND.getParam(),
					ProtocolTypeEnum.EMAIL.getType());
		} else {
			list = protocolGroupManager.listMyGroupSendable(request.getUserId(), UserEmailDashboardEnum.SEND.getParam(),
					ProtocolTypeEnum.EMAIL.getType(), request.getGroupId());
		}

		// When the group id equals the user id, the empty case gets a message asking to add a
		// sender to API-Group; any other empty list uses the code's default message.
		if (request.getUserId().equals(request.getGroupId()) && list.isEmpty()) {
			throw new DocException(AgitgCode.USER_SENDER_UNSETTING.getStatus(), "please join your sender to API-Group");
		} else if (list.isEmpty()) {
			throw new DocException(AgitgCode.USER_SENDER_UNSETTING.getStatus());
		}

		List<EmailSendableConfig> result = new ArrayList<EmailSendableConfig>();
		long times = 0;
		long remaining = request.getNumber();
		boolean isTrade = false;
		// The secret key is loaded once and reused to decrypt the setting of every config that
		// gets an allotment.
		UserSecretKey secretKey = userManager.findSecretKeyByUserId(request.getUserId());
		// spread the requested number over the senders that still have quota left
		for (UserEmailConfigInProtocolGroup config : list) {
			// Configs already at or over their maximum get nothing and are skipped.
			if (config.getTimes() >= config.getMaxTransaction()) {
				continue;
			} else if (config.getTimes() + remaining <= config.getMaxTransaction()) {
				times = remaining;
				remaining = 0;
				isTrade = true;
			} else if (config.getTimes() + remaining <= config.getMaxTransaction()) {
				isTrade = false;
				continue;
			} else {
				// Otherwise the config is filled to its maximum and the rest carries over. For
				// example, remaining 300 with times 900 and max 1000 gives this config 100 and
				// leaves 200 for the next config.
				times = config.getMaxTransaction() - config.getTimes();
				remaining -= times;
				isTrade = true;
			}

			// The times > 0 guard keeps a config with no free quota out of the result and off the
			// dashboard.
			if (isTrade && times > 0) {
				String setting = MelvavikEncrypt.getInstance().decryptSetting(secretKey.getSecretKey(),
						secretKey.getSecretCode(), config.getEsetting());
				MailConfiguration emailConfig = SystemEnv.GSON.fromJson(setting, MailConfiguration.class);
				String host = emailConfig.getHost();

				// A host that EmailSenderEnum recognises is reported as that enum's domain; an
				// unrecognised host is reported as it appears in the decrypted setting.
				EmailSenderEnum emailSenderEnum = EmailSenderEnum.fetchDomain(host);
				if (emailSenderEnum != null) {
					host = emailSenderEnum.getDomain();
				}

				result.add(EmailSendableConfig.builder().id(config.getId()).times(times).domain(host)
						.sender(config.getSender()).email(config.getEmail()).build());
				userEmailDashboardManager.buildUserEmailDashboard(UserEmailDashboard.builder()
						.userId(request.getUserId()).configId(config.getId())
						.field(UserEmailDashboardEnum.SEND.getParam()).times(times).build());
				// Resetting the flag keeps one config's allotment from counting for the next one.
				isTrade = false;
			}

			if (remaining == 0) {
				break;
			}
		}

		// If the combined free quota is smaller than the requested number, the result's times add
		// up to less than requested, with no error. If every config is full, the result is an
		// empty list.
		return result;
	}

}
