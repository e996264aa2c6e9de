/*
 * Handles the end of sending for a queue by closing that queue's consumer group. initial and check
 * do nothing. logical closes the consumer only for a group value that is not blank and not the
 * MANUAL key, and always returns null.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.EpcFeign;
import com.melvavik.feign.mailbox.config.QueueCloseRequest;
import com.melvavik.mailbox.bean.api.request.consumer.EmailSentEndRequest;
import com.melvavik.sender.config.QueueKey;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.melvavik.sender.worker.ConsumerCloseWorker;
import com.common.object.exception.DocException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class EmailSentEndLogical
    extends AbstractLogical<EmailSentEndRequest> {

  @Autowired
  private EpcFeign epcFeign;

  @Override
  protected void initial(EmailSentEndRequest payload)
      throws DocException, Exception {

  }

  @Override
  protected void check(EmailSentEndRequest payload)
      throws DocException, Exception {

  }

  @Override
  protected Object logical(EmailSentEndRequest payload)
      throws DocException, Exception {

    handleLastInfo(payload);
    return null;
  }

  private void handleLastInfo(EmailSentEndRequest payload) {
    // equals is called on the MANUAL constant, so a null group value does not throw here;
    // isNotBlank then excludes null, empty and whitespace-only values.
    if (!QueueKey.MANUAL.getKey()
        .equals(payload.getQueueInfo().getGroupValue())
        && StringUtils.isNotBlank(
            payload.getQueueInfo().getGroupValue())) {

      try {
        // The close request copies the queue name, group key and group value from the payload, so
        // it targets exactly the group that finished.
        new ConsumerCloseWorker(this.epcFeign,
            QueueCloseRequest.builder()
                .queueName(payload.getQueueInfo().getQueueName())
                .groupKey(payload.getQueueInfo().getGroupKey())
                .groupValue(payload.getQueueInfo().getGroupValue())
                .build())
                    .start();
      } catch (Exception ex) {
        // Errors from building or starting the worker are logged and not rethrown, so the request
        // still completes with null.
        log.error(ex.getMessage(), ex);
      }
    }
  }

}
