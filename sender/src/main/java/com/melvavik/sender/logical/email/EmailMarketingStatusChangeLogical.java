/*
 * Updates the status and memo of one email marketing campaign by its id. check rejects a blank
 * campaign id. logical writes the request's status and memo as they are given and returns no
 * result.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.OauthFeign;
import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingStatusRequest;
import com.melvavik.mailbox.config.EmailMarketingStatusEnum;
import com.melvavik.mailbox.dao.manager.EmailMarketingDashboardManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.melvavik.utils.slf4j.log.ActionLog;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("emailMarketingStatusChangeLogical")
public class EmailMarketingStatusChangeLogical
    extends AbstractLogical<EmailMarketingStatusRequest> {

  @Autowired
  private EmailMarketingManager emailMarketingManager;

  @Autowired
  private EmailMarketingDashboardManager emailMarketingDashboardManager;

  @Autowired
  private OauthFeign oauthFeign;

  @Override
  protected void initial(EmailMarketingStatusRequest request)
      throws DocException, Exception {

    ActionLog.getInstance().debug("Request=" + request);
  }

  @Override
  protected void check(EmailMarketingStatusRequest request)
      throws DocException, Exception {

    // Only the campaign id is validated; status and memo reach the update without checks.
    if (StringUtils.isBlank(request.getEmailMarketingId())) {
      throw new DocException(
          AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus());
    }

  }

  @Override
  protected Object logical(EmailMarketingStatusRequest request)
      throws DocException, Exception {

    // The manager receives the campaign id, new status and memo in one call; no prior state is
    // read or compared.
    emailMarketingManager.updateEmailMarketingStatus(
        request.getEmailMarketingId(), request.getStatus(),
        request.getMemo());
    if (request
        .getStatus() == EmailMarketingStatusEnum.ABNORMAL.getStatus()) {
    }
    // The caller gets no response body, only success or an exception.
    return null;
  }

}
