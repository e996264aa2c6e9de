/*
 * Resends one email to a single campaign receiver. It checks that the receiver record exists and
 * that both the campaign and the receiver are in states that allow a resend. It then takes one
 * send from the user's allowance, makes sure the campaign has an email protocol, finds a sender
 * and resets the receiver to INIT. Finally it hands the receiver to MailReceiver and queues one
 * start message per sender on the user's email queue. Each failed check throws a DocException and
 * stops before anything later runs.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.EppFeign;
import com.melvavik.mailbox.bean.api.request.MarketingReceiverResendRequest;
import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingStatus;
import com.melvavik.mailbox.bean.api.request.producer.QueueInfo;
import com.melvavik.mailbox.bean.api.request.queue.MessageSender;
import com.melvavik.mailbox.bean.api.request.user.email.UserEmailMessage;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiver;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiverInfo;
import com.melvavik.mailbox.bean.api.response.user.email.EmailSendableConfig;
import com.melvavik.mailbox.bean.dao.email.UserEmailConfiguration;
import com.melvavik.mailbox.config.EmailMarketingReceiverStatus;
import com.melvavik.mailbox.config.EmailMarketingStatusEnum;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.sender.bean.queue.QueueName;
import com.melvavik.sender.config.ProtocolType;
import com.melvavik.sender.config.RedisFieldKey;
import com.melvavik.sender.email.send.handler.BulkEmailHandler;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.melvavik.sender.mail.register.MailRegister;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.common.object.util.SystemEnv;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component("emailReSenderLogical")
public class EmailReSenderLogical extends
    AbstractLogical<MarketingReceiverResendRequest> {

  @Autowired
  private EmailMarketingManager emailMarketingManager;
  @Autowired
  private MailReceiver mailReceiver;
  @Autowired
  private MailRegister mailRegister;
  @Autowired
  private EppFeign eppFeign;
  @Autowired
  private BulkEmailHandler bulkEmailHandler;

  @Override
  protected void initial(
      MarketingReceiverResendRequest request) throws DocException, Exception {
    log.debug("Request=" + request);
  }

  @Override
  protected Object logical(
      MarketingReceiverResendRequest request) throws DocException, Exception {

    // The work is done in handBuildLogical, and the caller receives null.
    handBuildLogical(request);

    return null;
  }

  private void handBuildLogical(
      MarketingReceiverResendRequest request) throws DocException, Exception {
    // The request id is the receiver record's id; the campaign id is read from the loaded record
    // afterwards.
    String emailMarketingReceiverId = request.getId();
    if (StringUtils.isBlank(emailMarketingReceiverId)) {
      throw new DocException(
          AgitgCode.ILLEGAL_ARGUMENT.getStatus(), " Id is empty");
    }

    MarketingReceiver data = emailMarketingManager
        .findMarketingReceiverById(emailMarketingReceiverId);
    if (data == null) {
      throw new DocException(
          AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Data is not found");
    }
    // --------------------------------
    if (data.getEmailMarketingStatus() == EmailMarketingStatusEnum.FINISH_SEND
        .getStatus()
        || data.getEmailMarketingStatus() == EmailMarketingStatusEnum.ABNORMAL
        .getStatus()) {

    } else {
      // The campaign must be in FINISH_SEND or ABNORMAL; a campaign in any other status is
      // rejected.
      throw new DocException(
          AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Email is not allow to resend");
    }
    // --------------------------------
    if (data.getStatus() == EmailMarketingReceiverStatus.ERROR
        .getStatus()
        || data.getStatus() == EmailMarketingReceiverStatus.HANDLING
        .getStatus()) {
    } else {
      // The receiver itself must be in ERROR or HANDLING, so a receiver in any other state cannot
      // be resent.
      throw new DocException(
          AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Email is not allow to resend");
    }

    // --------------------------------
    try {
      // Checks the user's allowance for exactly 1 more send on this campaign before any receiver
      // or queue state is changed.
      mailRegister.calcuAvailableSendable(request.getUserId(),
          data.getEmailMarketingId(), 1);
    } catch (DocException ex) {
      // When the allowance check fails, the campaign is marked ABNORMAL with the
      // insufficient-send-number message before the same exception is rethrown, so the record
      // shows why sending stopped.
      emailMarketingManager
          .updateEmailMarketingStatus(data.getEmailMarketingId(),
              EmailMarketingStatusEnum.ABNORMAL.getStatus(),
              AgitgCode.MAX_SEND_NUMBER_INFFICIENT.getStatus()
                  .getMessage());
      throw ex;
    }

    // --------------------------------
    List<UserEmailConfiguration> userEmailGroupConfigurations =
        emailMarketingManager.listEmailProtocolGroupByMarketingId(
            data.getEmailMarketingId(), ProtocolType.Email.getType());

    // If the campaign has no grouped email protocols, the code falls back to one sender config for
    // the campaign. Only when that is also missing does the resend fail with SMTP_UNSETTING.
    if (userEmailGroupConfigurations.isEmpty()) {
      UserEmailConfiguration config = emailMarketingManager
          .findOneEmailConfigSenderByMarketingId(
              data.getEmailMarketingId(), ProtocolType.Email
                  .getType());

      if (config == null) {
        throw new DocException(
            AgitgCode.SMTP_UNSETTING.getStatus());
      }
      userEmailGroupConfigurations.add(config);
    }

    // The receiver list holds only this record's id and email, matching the total of 1 passed to
    // handle below.
    List<MarketingReceiver> receivers = new ArrayList<>();
    receivers.add(MarketingReceiver.builder().id(data.getId())
        .email(data.getEmail()).build());

    // A sender is requested for a quantity of 1, the same single send checked against the
    // allowance above.
    List<EmailSendableConfig> senders = bulkEmailHandler.findSender(
        request.getUserId(), data.getEmailMarketingId(), null,
        1);
    // the receiver is reset once a sender is found, so that it stays resendable until then
    emailMarketingManager.updateMarketingReceiverStatus(
        EmailMarketingStatus.builder().marketingReceiverId(data.getId())
            .emailConfigId(null).expense(0L)
            .status(EmailMarketingReceiverStatus.INIT.getStatus())
            .memo(EmailMarketingReceiverStatus.INIT.getMessage())
            .build());

    // The receiver is handed over before startConsumer runs, so the start messages queued next
    // follow the registered receiver.
    this.mailReceiver.handle(request.getUserId(),
        data.getEmailMarketingId(),
        senders, MarketingReceiverInfo.builder().list(receivers)
            .total(1).build());
    this.startConsumer(request.getUserId(),
        data.getEmailMarketingId(),
        senders);

  }

  /**
   * Queues one message per sender on the UserEmail queue, grouped by the user id. Each JSON
   * message carries the campaign id, the sender's config id, the EMAIL_HANDLING field key, the
   * sender's times as the value and isInitial true. An empty sender list queues nothing.
   */
  private void startConsumer(final String userId,
      final String emailMarketingId,
      List<EmailSendableConfig> senders) {
    for (EmailSendableConfig sender : senders) {
      this.eppFeign.sendMessage(
          MessageSender.builder().queueInfo(
              QueueInfo.builder().userId(userId)
                  .queueName(QueueName.UserEmail.getName())
                  .groupKey(QueueName.UserEmail.getGroupKey())
                  .groupValue(userId).build())
              .message(SystemEnv.GSON
                  .toJson(UserEmailMessage.builder().type("EC-01")
                      .emailMarketingId(emailMarketingId)
                      .configId(sender.getId())
                      .param(RedisFieldKey.EMAIL_HANDLING
                          .getKey())
                      .userId(userId).value(sender.getTimes())
                      .isInitial(true).build()))
              .build());
    }
  }

  @Override
  protected void check(
      MarketingReceiverResendRequest request) throws DocException {
    // Both the user id and the receiver id are required; each blank value fails with the
    // marketing-id status code and its own message.
    if (StringUtils.isBlank(request.getUserId())) {
      throw new DocException(
          AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),
          "User Id is empty");
    }
    if (StringUtils.isBlank(request.getId())) {
      throw new DocException(
          AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),
          "Email Marketing Id is empty");
    }
  }

}
