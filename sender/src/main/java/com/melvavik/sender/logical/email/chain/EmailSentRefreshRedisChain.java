/*
 * Builds and sends one queue message carrying the result of a single marketing email send for the
 * user named in the payload. logical() derives a group key, a per-user group value, a success flag
 * and a month-start date from the payload. It wraps these with the marketing, receiver and config
 * ids into a UserEmailMessage serialized by GSON, and passes it to eppFeign.sendMessage addressed
 * to the UserEmail queue.
 */
package com.melvavik.sender.logical.email.chain;

import com.melvavik.feign.mailbox.EppFeign;
import com.melvavik.mailbox.bean.api.request.consumer.QueueEmailMarketingStatus;
import com.melvavik.mailbox.bean.api.request.producer.QueueInfo;
import com.melvavik.mailbox.bean.api.request.queue.MessageSender;
import com.melvavik.mailbox.bean.api.request.user.email.UserEmailMessage;
import com.melvavik.sender.bean.queue.QueueName;
import com.melvavik.sender.config.RedisFieldKey;
import com.melvavik.sender.logical.abs.AbsChain;
import com.melvavik.sender.utils.TimerSetting;
import com.common.object.exception.DocException;
import com.common.object.util.SystemEnv;
import com.common.object.util.TimeUtils;

import java.util.Calendar;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

@Slf4j
public class EmailSentRefreshRedisChain extends AbsChain {

    private EppFeign eppFeign;
    private QueueEmailMarketingStatus payload;

    public EmailSentRefreshRedisChain(EppFeign eppFeign, QueueEmailMarketingStatus payload) {
        this.eppFeign = eppFeign;
        this.payload = payload;
    }

    @Override
    protected void logical() throws DocException, Exception {
        String groupKey = null;
        // A blank group value in the incoming queue info falls back to the EmailSender group key;
        // otherwise the payload's own group key is reused.
        if (StringUtils.isBlank(payload.getQueueInfo().getGroupValue())) {
            groupKey = QueueName.EmailSender.getGroupKey();
        } else {
            groupKey = payload.getQueueInfo().getGroupKey();
        }
        // The group value is rebuilt per user rather than copied: user id u1 gives Group-u1.
        QueueInfo info = QueueInfo.builder()
                .userId(payload.getQueueInfo().getUserId())
                .queueName(QueueName.UserEmail.getName())
                .groupKey(groupKey)
                .groupValue("Group-" + payload.getQueueInfo().getUserId()).build();
        // Only a status equal to 200 counts as success; any other code, including other 2xx
        // values, sends isSuccess false.
        boolean isSuccess = payload.getEmailMarketingStatus().getStatus() == HttpStatus.OK.value();

        // MONTH_FIRST has a literal 01 day, so any current date formats as the first day of its
        // month.
        String startDate = TimeUtils.getInstance().toString(Calendar.getInstance().getTime(), TimerSetting.MONTH_FIRST);
        eppFeign.sendMessage(MessageSender.builder()
                .queueInfo(info)
                .message(SystemEnv.GSON.toJson(UserEmailMessage.builder()
                        .type("EC-01")
                        .userId(payload.getQueueInfo().getUserId())
                        .emailMarketingId(payload.getEmailMarketingStatus().getEmailMarketingId())
                        .emailMarketingReceiverId(payload.getEmailMarketingStatus().getMarketingReceiverId())
                        .configId(payload.getEmailMarketingStatus().getEmailConfigId())
                        .param(RedisFieldKey.EMAIL_HANDLING.getKey())
                        .value(-1l)
                        .isSuccess(isSuccess)
                        .date(startDate)
                        .build()))
                .build());
    }
}
