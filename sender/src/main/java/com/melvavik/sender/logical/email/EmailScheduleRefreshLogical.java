/*
 * Records a new status and message on the schedule of one email marketing campaign. check requires
 * the campaign id; logical forwards the status and message and returns no result.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.mailbox.dao.manager.ScheduleManager;
import com.melvavik.schedule.bean.api.request.schedule.ScheduleReportRequest;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("emailScheduleRefreshLogical")
public class EmailScheduleRefreshLogical
    extends AbstractLogical<ScheduleReportRequest> {

  @Autowired
  private ScheduleManager scheduleManager;

  @Override
  protected void initial(
      ScheduleReportRequest request) throws DocException, Exception {

  }

  @Override
  protected void check(
      ScheduleReportRequest request) throws DocException, Exception {
    // A blank campaign id fails with the marketing-id status code; status and message are not
    // checked.
    if (StringUtils.isBlank(request.getEmailMarketingId())) {
      throw new DocException(
          AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),
          "Email Marketing Id is illegal");
    }
  }

  @Override
  protected Object logical(
      ScheduleReportRequest request) throws DocException, Exception {

    // null is passed as the second argument, so the update is keyed by the campaign id together
    // with the given status and message.
    this.scheduleManager.updateScheduleStatus(request.getEmailMarketingId(),
        null, request.getStatus(), request.getMessage());

    return null;
  }

}
