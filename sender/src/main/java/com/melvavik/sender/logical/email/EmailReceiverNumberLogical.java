/*
 * Returns the count that the dashboard stores for one campaign under one parameter key. check
 * requires both the campaign id and the parameter name. logical passes them to findKeyTimes and
 * wraps the returned value in an EmailSendParamInfo.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.mailbox.bean.api.request.email.send.EmailSendQuery;
import com.melvavik.mailbox.bean.api.response.param.EmailSendParamInfo;
import com.melvavik.mailbox.dao.manager.EmailMarketingDashboardManager;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("emailReceiverNumberLogical")
public class EmailReceiverNumberLogical extends AbstractLogical<EmailSendQuery> {

  @Autowired
  private EmailMarketingDashboardManager emailMarketingDashboardManager;

  /**
   * No preparation is needed before validation, so this step does nothing.
   */
  @Override
  protected void initial(EmailSendQuery request)
      throws DocException, Exception {

  }

  @Override
  protected void check(EmailSendQuery request) throws DocException, Exception {
    // Both values form the lookup key, so a blank campaign id or a blank param is rejected before
    // any read.
    if (StringUtils.isBlank(request.getEmailMarketingId())) {
      throw new DocException(
          AgitgCode.ILLEGAL_ARGUMENT.getStatus(),
          "Email Marketing Id is illegal");
    }
    if (StringUtils.isBlank(request.getParam())) {
      throw new DocException(
          AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Param is illegal");
    }
  }

  @Override
  protected EmailSendParamInfo logical(EmailSendQuery request)
      throws DocException, Exception {

    // The manager's value is returned as it is, wrapped in the response builder, with no
    // defaulting.
    return EmailSendParamInfo.builder()
        .value(this.emailMarketingDashboardManager
            .findKeyTimes(request.getEmailMarketingId(), request.getParam()))
        .build();
  }

}
