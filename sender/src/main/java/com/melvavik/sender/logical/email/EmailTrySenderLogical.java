/*
 * Runs a trial send of one email-marketing campaign to the single address given in the request.
 * The campaign is loaded and refused while it is sending or handling receivers, and one receiver
 * row is saved in the HANDLING state. That receiver goes to MailReceiver, which queues one mail
 * message per sender. The campaign content then has its links converted and saved, and a start
 * message for each sender is posted to the user email queue.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.EppFeign;
import com.melvavik.feign.mailbox.OauthFeign;
import com.melvavik.mailbox.bean.api.request.mail.EmailTryReceiver;
import com.melvavik.mailbox.bean.api.request.producer.QueueInfo;
import com.melvavik.mailbox.bean.api.request.queue.MessageSender;
import com.melvavik.mailbox.bean.api.request.user.email.UserEmailMessage;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingInfo;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiver;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiverInfo;
import com.melvavik.mailbox.bean.api.response.user.email.EmailSendableConfig;
import com.melvavik.mailbox.bean.dao.email.UserEmailConfiguration;
import com.melvavik.mailbox.bean.receiver.EmailReceiver;
import com.melvavik.mailbox.config.EmailMarketingReceiverStatus;
import com.melvavik.mailbox.config.EmailMarketingStatusEnum;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.sender.bean.queue.QueueName;
import com.melvavik.sender.config.ProtocolType;
import com.melvavik.sender.config.RedisFieldKey;
import com.melvavik.sender.email.send.handler.BulkEmailHandler;
import com.melvavik.sender.email.send.handler.EmailMarketingClickConversion;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.common.object.util.SystemEnv;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component("emailTrySenderLogical")
public class EmailTrySenderLogical extends AbstractLogical<EmailTryReceiver> {

  @Autowired
  private EmailMarketingManager emailMarketingManager;
  @Autowired
  private MailReceiver mailReceiver;
  @Autowired
  private EppFeign eppFeign;
  @Autowired
  private OauthFeign oauthFeign;
  @Autowired
  private BulkEmailHandler bulkEmailHandler;
  @Autowired
  private EmailMarketingClickConversion emailMarketingClickConversion;

  @Override
  protected void initial(final EmailTryReceiver request) throws DocException, Exception {
    log.debug("Request=" + request);
  }

  @Override
  protected Object logical(final EmailTryReceiver request) throws DocException, Exception {

    //process bulk.
    handBuildLogical(request);

    return null;
  }

  private void handBuildLogical(final EmailTryReceiver request)
      throws DocException, Exception {

    String emailMarketingId = request.getEmailMarketingId();
    // The campaign is loaded first, so a campaign that is sending or still handling receivers is
    // rejected before any receiver row is written.
    EmailMarketingInfo emailMarketingInfo = findEmailMarketingInfo(emailMarketingId);
    // The receiver row carries the request's email, birth, name and gender and starts in HANDLING
    // status; the returned id links the queued mail back to this row.
    String marketingReceiverId = emailMarketingManager
        .saveMarketingReceiver(request.getUserId(), emailMarketingId,
            EmailMarketingReceiverStatus.HANDLING,
            EmailReceiver.builder().email(request.getEmail()).birth(request.getBirth())
                .name(request.getName()).gender(request.getGender()).build());
    // A blank id means no receiver row was created, so the run stops before any sender is chosen
    // or any message is queued.
    if (StringUtils.isBlank(marketingReceiverId)) {
      throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Illegal of data.");
    }

    //get email config
    List<UserEmailConfiguration> userEmailGroupConfigurations = emailMarketingManager
        .listEmailProtocolGroupByMarketingId(emailMarketingId, ProtocolType.Email.getType());
    // When no grouped protocol configuration exists, a single sender configuration for the
    // campaign is used instead; having neither is reported as SMTP_UNSETTING.
    if (userEmailGroupConfigurations.isEmpty()) {
      UserEmailConfiguration config = emailMarketingManager
          .findOneEmailConfigSenderByMarketingId(emailMarketingId, ProtocolType.Email.getType());
      if (config == null) {
        throw new DocException(AgitgCode.SMTP_UNSETTING.getStatus());
      }
      userEmailGroupConfigurations.add(config);
    }

    // The list holds exactly one receiver, with the saved id and the request's email, and total is
    // set to 1 to match, so MailReceiver computes its consumer count from one receiver.
    List<MarketingReceiver> receivers = new ArrayList<>();
    receivers.add(
        MarketingReceiver.builder().id(marketingReceiverId).email(request.getEmail()).build());
    //process mail receiver
    List<EmailSendableConfig> senders = bulkEmailHandler
        .findSender(request.getUserId(), emailMarketingId, null, 1);
    // MailReceiver removes each receiver it queues from this list, so with one entry at most one
    // sender queues a mail for it.
    mailReceiver.handle(request.getUserId(), emailMarketingId, senders,
        MarketingReceiverInfo.builder().list(receivers).total(1).build());

    //convert emailmarketing content to real link.
    String html = emailMarketingClickConversion.convertLink(emailMarketingInfo);
    // Link conversion runs after the receiver is queued, and the converted HTML replaces the
    // content both on this object and in storage.
    emailMarketingInfo.setContent(html);
    //save content to emailmarketing database
    emailMarketingManager.updateEmailMarketingBlog(emailMarketingInfo.getId(), html);

    //process email marketing queue
    startConsumer(request.getUserId(), emailMarketingId, senders);
  }

  /**
   * Returns the campaign only when its status is neither SENDING nor RECEIVING; each of those two
   * states raises ILLEGAL_ARGUMENT with its own message.
   */
  private EmailMarketingInfo findEmailMarketingInfo(final String emailMarketingId)
      throws SQLException, Exception, DocException {

    EmailMarketingInfo emailMarketingInfo = emailMarketingManager
        .findEmailMarketing(emailMarketingId);
    if (emailMarketingInfo.getStatus() == EmailMarketingStatusEnum.SENDING.getStatus()) {
      throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Email is sending E-Mail.");
    }
    if (emailMarketingInfo.getStatus() == EmailMarketingStatusEnum.RECEIVING.getStatus()) {
      throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(),
          "Email is handling receivers.");
    }

    return emailMarketingInfo;
  }

  @Override
  protected void check(final EmailTryReceiver request) throws DocException {
    if (StringUtils.isBlank(request.getUserId())) {
      throw new DocException(AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(), "User Id is empty");
    }
    if (StringUtils.isBlank(request.getEmailMarketingId())) {
      throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Email Marketing Id is empty");
    }
    if (StringUtils.isBlank(request.getEmail())) {
      throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Email is empty");
    }

  }


  /**
   * Posts one message per sender to the UserEmail queue, grouped by the user id, so all messages
   * of one user share a group. Each message has type EC-01, names the campaign and the sender's
   * config id, sets the EMAIL_HANDLING field to the sender's times value, and is marked isInitial.
   * An empty sender list posts nothing.
   */
  private void startConsumer(final String userId, final String emailMarketingId,
      List<EmailSendableConfig> senders) {
    for (EmailSendableConfig sender : senders) {
      eppFeign.sendMessage(MessageSender.builder().queueInfo(QueueInfo.builder().userId(userId)
          .queueName(QueueName.UserEmail.getName())
          .groupKey(QueueName.UserEmail.getGroupKey())
          .groupValue(userId).build())
          .message(SystemEnv.GSON.toJson(
              UserEmailMessage.builder().type("EC-01")
                  .emailMarketingId(emailMarketingId)
                  .configId(sender.getId())
                  .param(RedisFieldKey.EMAIL_HANDLING.getKey())
                  .userId(userId)
                  .value(sender.getTimes())
                  .isInitial(true).build())).build());
    }
  }
}
