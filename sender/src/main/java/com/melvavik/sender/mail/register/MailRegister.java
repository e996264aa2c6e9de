/*
 * Reserves sending quota for a marketing job by charging the user's dashboard with the number of
 * mails that can go out now.
 */
package com.melvavik.sender.mail.register;

import com.melvavik.feign.mailbox.OauthFeign;
import com.melvavik.mailbox.bean.dao.user.dashboard.UserDashboard;
import com.melvavik.mailbox.config.UserDashboardEnum;
import com.melvavik.mailbox.dao.manager.UserDashboardManager;
import com.melvavik.mailbox.dao.manager.UserManager;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MailRegister {

	@Autowired
	private UserManager userManager;

	@Autowired
	private UserDashboardManager userDashboardManager;

	@Autowired
	private OauthFeign oauthFeign;

	public void calcuAvailableSendable(final String userId, final String emailMarketingId, final int total) throws SQLException, Exception, DocException {

		int lastSendable = userManager.myLastSendable(userId);
		// Caps the charge at the smaller of the request and what is left: total 500 with 300 left
		// charges 300, while total 100 charges 100.
		lastSendable = ((total > lastSendable) ? lastSendable : total);
		try {
			int status = userDashboardManager
					.buildUserEmailDashboard(UserDashboard.builder()
											.userId(userId)
											.field(UserDashboardEnum.LAST_SEND_NUM.getParam())
											.times(Math.negateExact(lastSendable))
											.build(), emailMarketingId);
			// A zero result from the dashboard update, or an SQLException from it, is reported as
			// an insufficient-send-number DocException.
			if (status == 0) {
				throw new DocException(AgitgCode.MAX_SEND_NUMBER_INFFICIENT.getStatus());
			}
		} catch (SQLException ex) {

			throw new DocException(AgitgCode.MAX_SEND_NUMBER_INFFICIENT.getStatus());
		}
	}
}
