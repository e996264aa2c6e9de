/*
 * Sends one mail message to the queue service on the senderExecutor pool and records the outcome
 * on the receiver row. A call that throws is retried after a five-second pause, and the failures
 * are counted per thread. A good response sets the receiver to HANDLING. A non-OK status, a
 * non-zero body status or an error while recording marks the receiver ERROR with the message and
 * adds 1 to the campaign's FAIL dashboard count.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.EppFeign;
import com.melvavik.mailbox.bean.api.request.producer.MailSenderMessage;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.melvavik.mailbox.bean.dao.email.marketing.dashboard.EmailMarketingDashboard;
import com.melvavik.mailbox.config.EmailMarketingDashboardEnum;
import com.melvavik.mailbox.config.EmailMarketingReceiverStatus;
import com.melvavik.mailbox.dao.manager.EmailMarketingDashboardManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.sender.bean.queue.QueueName;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;

import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class MailBulkSender {

  @Autowired
  private EppFeign eppFeign;
  @Autowired
  private EmailMarketingManager emailMarketingManager;
  @Autowired
  private EmailMarketingDashboardManager emailMarketingDashboardManager;

  // the failures of the message that this thread sends: its retries call sendQueue in the same thread
  private ThreadLocal<AtomicInteger> fail_connection_times = ThreadLocal.withInitial(AtomicInteger::new);

  @Async("senderExecutor")
  public void sendQueue(final MailSenderMessage msg) throws DocException, Exception {
    log.debug("Send Queue: " + msg.toString());
    ResponseEntity<ResponseMessage> resp = null;
    try {
      resp = eppFeign.send(msg);
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      Thread.sleep(5000);
      int failTimes = fail_connection_times.get().addAndGet(1);
      if (failTimes < 3) {
        sendQueue(msg);
        return;
      }
      if (failTimes > 3) {
        return;
      }
    }
    // Resetting here, after any response or after the third failure, stops a later message on this
    // pooled thread from inheriting earlier failure counts.
    fail_connection_times.get().set(0);
    // The labelled block lets each catch leave early with e set; the finally then writes the ERROR
    // status and the dashboard increment once for the failed send.
    failure:
    {
      Exception e = null;
      try {
        if (resp == null) {
          throw new DocException(AgitgCode.FAIL_QUEUE_SEND_ERROR.getStatus(), "System Error");
        } else if (resp != null && resp.getStatusCode() != HttpStatus.OK) {
          throw new DocException(AgitgCode.FAIL_QUEUE_SEND_ERROR.getStatus(),
              resp.getStatusCode() + " Send Message Queue fail. ");
        } else if (resp.getBody().getStatus() != 0) {
          throw new DocException(AgitgCode.FAIL_QUEUE_SEND_ERROR.getStatus(),
              "Send Message Queue fail. " + resp.getBody().getMessage());
        }
        if (StringUtils.isBlank(msg.getQueueInfo().getGroupKey())) {
          //fill in missing group key and group value.
          msg.getQueueInfo().setGroupKey(QueueName.EmailSender.getGroupKey());
          msg.getQueueInfo().setGroupValue(msg.getEmailConfigId());
        }
        // On success the receiver row is set to HANDLING for this config id; nothing in this
        // method marks it SUCCESS.
        emailMarketingManager.updateMarketingReceiverStatus(msg.getEmailConfigId(),
            msg.getReceiverId(),
            EmailMarketingReceiverStatus.HANDLING.getStatus(),
            EmailMarketingReceiverStatus.HANDLING.getMessage());
      } catch (DocException ex) {
        log.error(ex.getMessage(), ex);
        e = ex;
        break failure;
      } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        e = ex;
        break failure;
      } finally {
        if (e != null) {
          emailMarketingManager.updateMarketingReceiverStatus(msg.getEmailConfigId(),
              msg.getReceiverId(),
              EmailMarketingReceiverStatus.ERROR.getStatus(), e.getMessage());
          emailMarketingDashboardManager.incrementEmailMarketingDashboard(
              EmailMarketingDashboard.builder()
                  .emailMarketingId(msg.getEmailMarketingId())
                  .param(EmailMarketingDashboardEnum.FAIL.getParam()).score(1D)
                  .build());

        }
      }
    }
  }

}
