/*
 * Handles the end-of-sending notice for a campaign. handleLastInfo looks up the schedule type and
 * runs fixRedis. It then sets SCHEDULE for daily schedules and FINISH_SEND for any other type, and
 * stamps the dashboard END time. fixRedis acts only when no normal email is still SENDING. It then
 * reads the cached per-config counter for the campaign and queues an EC-01-FIX message with the
 * negated value for each non-zero one. Failures of the status or dashboard write are logged, not
 * thrown. initial and check do nothing.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.aredis.config.redis.EmailMarketingCache;
import com.melvavik.feign.mailbox.EppFeign;
import com.melvavik.mailbox.bean.api.request.consumer.EmailSentEndRequest;
import com.melvavik.mailbox.bean.api.request.producer.QueueInfo;
import com.melvavik.mailbox.bean.api.request.queue.MessageSender;
import com.melvavik.mailbox.bean.api.request.user.email.UserEmailMessage;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingInfo;
import com.melvavik.mailbox.bean.dao.email.marketing.dashboard.EmailMarketingDashboard;
import com.melvavik.mailbox.config.EmailMarketingDashboardEnum;
import com.melvavik.mailbox.config.EmailMarketingStatusEnum;
import com.melvavik.mailbox.config.EmailMarketingTypeEnum;
import com.melvavik.mailbox.dao.manager.EmailMarketingDashboardManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.sender.bean.queue.QueueName;
import com.melvavik.sender.config.RedisFieldKey;
import com.melvavik.sender.config.SchedlueTypeEnum;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.common.object.exception.DocException;
import com.melvavik.utils.slf4j.log.ActionLog;
import com.common.object.util.SystemEnv;
import com.common.object.util.TimeUtils;

import java.util.Iterator;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component("emailMarketingEndLogical")
public class EmailMarketingEndLogical extends AbstractLogical<EmailSentEndRequest> {

    @Autowired
    private EmailMarketingManager emailMarketingManager;

    @Autowired
    private EmailMarketingCache emailMarketingCache;

    @Autowired
    private EmailMarketingDashboardManager emailMarketingDashboardManager;

    @Autowired
    private EppFeign eppFeign;

    /**
     * Nothing is validated, so the request goes to logical as received.
     */
    @Override
    protected void initial(EmailSentEndRequest payload) throws DocException, Exception {

    }

    @Override
    protected void check(EmailSentEndRequest payload) throws DocException, Exception {
    }

    @Override
    protected Object logical(EmailSentEndRequest payload) throws DocException, Exception {

        ActionLog.getInstance().debug("request:" + payload);

        // 檢查redis handling
        this.handleLastInfo(payload);

        return null;

    }

   

    private void handleLastInfo(EmailSentEndRequest payload) {

        // Exceptions from this lookup or from fixRedis are not caught in this method, so they
        // reach execute and the status and dashboard updates are skipped.
        int type = emailMarketingManager
                .findEmailMarketingScheduleType(payload.getEmailMarketingId());

        ActionLog.getInstance().debug("type=" + type);

        fixRedis(payload);

        // INIT is always replaced by one of the two branches below.
        EmailMarketingStatusEnum status = EmailMarketingStatusEnum.INIT;

        if (type == SchedlueTypeEnum.DAILY.getStatus()) {
            status = EmailMarketingStatusEnum.SCHEDULE;
        } else {
            status = EmailMarketingStatusEnum.FINISH_SEND;
        }

        // The two writes have separate try blocks, so a failed status update does not stop the
        // dashboard END entry.
        try {
            emailMarketingManager.updateEmailMarketingStatus(
                    payload.getEmailMarketingId(),
                    status.getStatus(),
                    status.getDescription()
            );
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        
         try {
            // The END score is the current local time in milliseconds, marking when sending ended.
            emailMarketingDashboardManager.buildUserEmailDashboard(EmailMarketingDashboard.builder()
                .emailMarketingId(payload.getEmailMarketingId())
                .param(EmailMarketingDashboardEnum.END.getParam())
                .score(TimeUtils.getInstance().localMillis())
                .build());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

    }

    private void fixRedis(EmailSentEndRequest payload) {

        long lastSendingValue = emailMarketingManager.countSendingEmailByEmailMarketing(
                payload.getEmailMarketingId(),
                EmailMarketingTypeEnum.NORMAL.getType(),
                EmailMarketingStatusEnum.SENDING.getStatus()
        );

        // While any normal email of the campaign is still SENDING, the cached counters are left
        // alone; a count of 3 returns here.
        if (lastSendingValue > 0) {
            return;
        }

        // 確認 redis field
        Map<String, String> map = emailMarketingCache.listField(payload.getEmailMarketingId());
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String configId = iterator.next();
            String redisValue = emailMarketingCache.findField(
                    configId,
                    "ekId_" + payload.getEmailMarketingId()
            );
            
            ActionLog.getInstance().debug("EmailMarketingId: " + payload.getEmailMarketingId() + " has ignored " + redisValue );
            
            // A config with no counter for this campaign is skipped.
            if (StringUtils.isBlank(redisValue)) {
                continue;
            }
          
            // A non-numeric value throws NumberFormatException outside the try below, ending
            // fixRedis and the status update after it.
            long lastSendingValueInRedis = Long.parseLong(redisValue);
            
            // A zero counter needs no correction.
            if (lastSendingValueInRedis == 0) {
                continue;
            }
            
            try {
                EmailMarketingInfo emailMarketingInfo = emailMarketingManager.findEmailMarketing(payload.getEmailMarketingId());
                if (null == emailMarketingInfo) {
                    // Without the campaign there is no user to route to, so the remaining configs
                    // are not processed.
                    break;
                }
                QueueInfo info = QueueInfo.builder()
                        .userId(emailMarketingInfo.getUserId())
                        .queueName(QueueName.UserEmail.getName())
                        .groupKey(QueueName.UserEmail.getGroupKey())
                        .groupValue(emailMarketingInfo.getUserId()).build();
                // The counter is sent negated, so a cached 5 becomes -5 for EMAIL_HANDLING on that
                // config; messages are grouped by the campaign owner's user id.
                eppFeign.sendMessage(MessageSender.builder().queueInfo(info)
                        .message(SystemEnv.GSON.toJson(UserEmailMessage.builder()
                                .type("EC-01-FIX").emailMarketingId(payload.getEmailMarketingId())
                                .configId(configId)
                                .param(RedisFieldKey.EMAIL_HANDLING.getKey())
                                .value(lastSendingValueInRedis * -1L)
                                .build())
                        ).build());

            } catch (Exception e) {
                // A failure for one config is logged and the loop continues with the next config.
                ActionLog.getInstance().error(e, e.getMessage());
            }
        }

    }
}
