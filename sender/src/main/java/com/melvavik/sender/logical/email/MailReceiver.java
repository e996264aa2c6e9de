/*
 * Turns a campaign's receiver list into single-recipient mail messages and passes each one to
 * MailBulkSender. handle computes a consumer count from the receiver total, then calls sendQueue
 * for each sender in turn. sendQueue queues up to that sender's times value of receivers and
 * removes them from the shared list, so later senders see only what earlier ones left. Each
 * message's queue group depends on the sender's domain and on whether the consumer count exceeds
 * the user's mail thread limit. chooseMailConfig picks a configuration from a list of use
 * counters.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.OauthFeign;
import com.melvavik.mailbox.bean.api.request.producer.MailSenderMessage;
import com.melvavik.mailbox.bean.api.request.producer.QueueInfo;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiver;
import com.melvavik.mailbox.bean.api.response.email.MarketingReceiverInfo;
import com.melvavik.mailbox.bean.api.response.user.email.EmailSendableConfig;
import com.melvavik.mailbox.bean.dao.email.UserEmailConfiguration;
import com.melvavik.mailbox.bean.dao.user.UserLevel;
import com.melvavik.mailbox.config.EmailMarketingReceiverStatus;
import com.melvavik.mailbox.dao.manager.EmailMarketingReceiverManager;
import com.melvavik.mailbox.dao.manager.UserManager;
import com.melvavik.sender.bean.config.EmailConfigChooseCompartor;
import com.melvavik.sender.bean.queue.QueueName;
import com.melvavik.sender.config.EmailSenderEnum;
import com.melvavik.sender.config.QueueFormule;
import com.melvavik.sender.config.QueueKey;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class MailReceiver {

  @Autowired
  private UserManager userManager;
  @Autowired
  private MailBulkSender mailBulkSender;
  @Autowired
  private EmailMarketingReceiverManager emailMarketingReceiverManager;
  @Autowired
  private OauthFeign oauthFeign;

  public void handle(String userId, final String emailMarketingId,
      List<EmailSendableConfig> senders, final MarketingReceiverInfo receivers)
      throws SQLException, Exception {

    // The user level supplies the max mail thread limit that decides message grouping in
    // sendQueue.
    UserLevel userlevel = userManager.findUserLevel(userId);
    // Rounds up receivers per consumer scale; the double cast keeps the fraction, so with a scale
    // of 100, 250 receivers give 3 consumers rather than 2.
    int consumers = (int) Math.ceil((double) receivers.getTotal() / QueueFormule.consumerScale);
    for (EmailSendableConfig sender : senders) {
      // The times value is this sender's quota of receivers for the pass; sendQueue decrements its
      // own copy.
      Long sender_num = sender.getTimes();
      EmailSenderEnum emailSenderEnum = null;
      // A sender without a domain keeps a null enum, which sendQueue treats as having no domain
      // group.
      if (StringUtils.isNotBlank((sender.getDomain()))) {
        emailSenderEnum = EmailSenderEnum.fetchDomain(sender.getDomain());
      }
      log.debug("Sender[" + sender.getId() + "] --> total of receivers: " + receivers.getList()
          .size());
      sendQueue(userId, emailMarketingId, receivers, userlevel, consumers, sender, sender_num,
          emailSenderEnum);
    }
  }

  private void sendQueue(String userId, String emailMarketingId,
      MarketingReceiverInfo receivers, final UserLevel userlevel, int consumers,
      EmailSendableConfig sender, Long sender_num, EmailSenderEnum emailSenderEnum)
      throws SQLException, Exception, DocException {
    // Index i is decremented after each removal, so the receiver that shifts into slot i is not
    // skipped.
    for (int i = 0; i < receivers.getList().size(); i++) {
      // Skipped receivers stay in the list and do not count against the sender's quota.
      if (receivers.getList().get(i).getStatus() ==
          EmailMarketingReceiverStatus.SUCCESS.getStatus() ||
          receivers.getList().get(i).getStatus() ==
              EmailMarketingReceiverStatus.HANDLING.getStatus()) {
        //skip receivers that are already sent or being handled.
        continue;
      }
      //update mail Receiver senders.
      emailMarketingReceiverManager
          .updateSender(receivers.getList().get(i).getId(), sender.getSender(),
              sender.getEmail());

      // The queue name, user and group key are the same for every message; only the group value
      // varies.
      QueueInfo queueInfo = QueueInfo.builder().queueName(QueueName.EmailSender.getName())
          .userId(userId)
          .build();
      // A matched domain always uses its enum group. Otherwise the value depends on the limit: the
      // sender's own id when more consumers are needed than the user's max mail threads, and the
      // shared MANUAL key when they are not. For example, a sender with no domain and under the
      // limit lands in the MANUAL group.
      if (consumers > userlevel.getMaxMailThread()) {
        queueInfo.setGroupKey(QueueName.EmailSender.getGroupKey());
        if (emailSenderEnum != null) {
          queueInfo.setGroupValue(emailSenderEnum.getGroup());
        } else {
          queueInfo.setGroupValue(sender.getId());
        }
      } else {
        queueInfo.setGroupKey(QueueName.EmailSender.getGroupKey());
        if (emailSenderEnum != null) {
          queueInfo.setGroupValue(emailSenderEnum.getGroup());
        } else {
          queueInfo.setGroupValue(QueueKey.MANUAL.getKey());
        }
      }

      // Each message has exactly one recipient; param carries the receiver's id, name and email.
      List<String> receiverEmails = new ArrayList<>();
      receiverEmails.add(receivers.getList().get(i).getEmail());
      Map<String, Object> param = new HashMap<>();
      param.put("id", receivers.getList().get(i).getId());
      param.put("name", receivers.getList().get(i).getName());
      param.put("email", receivers.getList().get(i).getEmail());

      MailSenderMessage message = MailSenderMessage.builder()
          .receiverId(receivers.getList().get(i).getId())
          .emailMarketingId(emailMarketingId)
          .emailConfigId(sender.getId())
          .email(receiverEmails)
          .queueInfo(queueInfo)
          .param(param).build();


      // The call goes through MailBulkSender's async proxy, so this loop moves on without waiting,
      // and send failures are recorded there rather than thrown here.
      log.debug("Message: " + message);
      //can be concurrency
      mailBulkSender.sendQueue(message);

      //avoid duplicated send.
      receivers.getList().remove(i);
      i--;

      // Example: with receivers A, B, C and times 2, A and B are queued and removed, then the loop
      // stops and leaves C for the next sender. A times of 0 or less still queues one receiver,
      // because the check runs after the send.
      if ((--sender_num) <= 0) {
        break;
      }
    }
  }

  /**
   * When the list is null or empty, a zero counter is built per configuration and appended to the
   * list if it is non-null, and the first configuration is picked only if its diff is positive.
   * Otherwise the list is sorted by use count and the least-used entry is taken. No configurations
   * raises SMTP_UNSETTING, and no pick raises a plain Exception.
   */
  private EmailConfigChooseCompartor chooseMailConfig(final String emailMarketingId,
      List<UserEmailConfiguration> userEmailConfigurations,
      List<EmailConfigChooseCompartor> list) throws DocException, Exception {
    EmailConfigChooseCompartor result = null;
    if (userEmailConfigurations.isEmpty()) {
      throw new DocException(AgitgCode.SMTP_UNSETTING.getStatus());
    }
    if (list == null || list.isEmpty()) {
      int i = 0;
      for (UserEmailConfiguration config : userEmailConfigurations) {
        EmailConfigChooseCompartor info = EmailConfigChooseCompartor.builder()
            .emailConfigId(config.getId())
            .maxTransaction(config.getMaxTransaction())
            .times(new AtomicInteger(0)).build();
        if (list != null) {
          list.add(info);
        }
        if (i == 0 && config.getDiff() > 0) {
          result = info;
        }
        i++;
      }
    } else {
      // Orders entries by ascending use count so index 0 is the least used; the comparator returns
      // 1 for equal counts, never 0.
      Collections.sort(list, new Comparator<EmailConfigChooseCompartor>() {
        @Override
        public int compare(final EmailConfigChooseCompartor object1,
            final EmailConfigChooseCompartor object2) {
          if (object2.getTimes().get() > object1.getTimes().get()) {
            return -1;
          }
          return 1;
        }
      });
      result = list.get(0);
      if (result.getTimes() == null) {
        result.setTimes(new AtomicInteger(0));
      }
      log.debug("Pick Config=" + result);
    }

    if (result == null) {
      throw new Exception("Email Config is not found");
    }
    return result;
  }


}
