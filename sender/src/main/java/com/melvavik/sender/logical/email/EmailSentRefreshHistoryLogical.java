/*
 * Records the outcome of one sent email by running a chain of handlers. The history chain always
 * runs first and the Redis refresh chain always runs last. A failure chain is inserted between
 * them only when the status code equals the GENERAL_ERROR code. Processing starts at the head, and
 * each handler is linked to the next before process is called.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.EppFeign;
import com.melvavik.mailbox.bean.api.request.consumer.QueueEmailMarketingStatus;
import com.melvavik.mailbox.dao.manager.EmailMarketingDashboardManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.sender.logical.abs.AbsChain;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.melvavik.sender.logical.email.chain.EmailSentFailChain;
import com.melvavik.sender.logical.email.chain.EmailSentHistoryChain;
import com.melvavik.sender.logical.email.chain.EmailSentRefreshRedisChain;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.melvavik.utils.slf4j.log.ActionLog;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmailSentRefreshHistoryLogical
    extends AbstractLogical<QueueEmailMarketingStatus> {

  @Autowired
  private EmailMarketingManager emailMarketingManager;

  @Autowired
  private EmailMarketingDashboardManager emailMarketingDashboardManager;

  @Autowired
  private EppFeign eppFeign;

  @Override
  protected void initial(QueueEmailMarketingStatus payload)
      throws DocException, Exception {

    ActionLog.getInstance().debug("Request=" + payload);
  }

  @Override
  protected void check(QueueEmailMarketingStatus payload)
      throws DocException, Exception {

  }

  @Override
  protected Object logical(QueueEmailMarketingStatus payload)
      throws DocException, Exception {

    // The failure chain stays null unless the status signals a general error; the null check below
    // depends on that.
    AbsChain failChain = null;
    AbsChain emailSentHistoryChain = new EmailSentHistoryChain(
        emailMarketingManager, payload.getEmailMarketingStatus());

    AbsChain refreshRedisChain = new EmailSentRefreshRedisChain(
        this.eppFeign, payload);

    // Example: a status equal to the GENERAL_ERROR code gives history, then failure, then Redis
    // refresh; any other status gives history, then Redis refresh.
    if (payload.getEmailMarketingStatus().getStatus() == AgitgCode.GENERAL_ERROR
        .getStatus().getCode()) {
      failChain = new EmailSentFailChain(
          emailMarketingDashboardManager,
          payload.getEmailMarketingStatus());

      emailSentHistoryChain.setNextChain(failChain);
    }
    // The refresh chain is attached to whichever handler ends the chain, so it is always the last
    // step.
    if (failChain == null) {
      emailSentHistoryChain.setNextChain(refreshRedisChain);
    } else {
      failChain.setNextChain(refreshRedisChain);
    }

    // Only the head is called; the remaining handlers run through the links set above.
    emailSentHistoryChain.process();
    return null;
  }
}
