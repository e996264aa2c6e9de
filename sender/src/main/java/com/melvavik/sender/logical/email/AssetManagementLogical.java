/*
 * Checks a user asset request and forwards it as JSON to the user-asset queue through EppFeign,
 * grouped by user id. If enqueuing throws, the campaign named in the request is reported ABNORMAL
 * through SenderReportFeign with the error text. The exception is not rethrown, so execute still
 * reports success for that request. No data is returned to the caller.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.EppFeign;
import com.melvavik.feign.mailbox.SenderReportFeign;
import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingStatusRequest;
import com.melvavik.mailbox.bean.api.request.producer.QueueInfo;
import com.melvavik.mailbox.bean.api.request.queue.MessageSender;
import com.melvavik.mailbox.bean.api.request.user.UserEmailAsset;
import com.melvavik.mailbox.config.EmailMarketingStatusEnum;
import com.melvavik.sender.bean.queue.QueueName;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.melvavik.utils.slf4j.log.ActionLog;
import com.common.object.util.SystemEnv;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("assetManagementLogical")
public class AssetManagementLogical extends AbstractLogical<UserEmailAsset> {

    @Autowired
    private EppFeign eppFeign;

    @Autowired
    private SenderReportFeign senderReportFeign;

    @Override
    protected void initial(UserEmailAsset request) throws DocException, Exception {
        ActionLog.getInstance().debug("Request=" + request);
    }

    @Override
    protected void check(UserEmailAsset request) throws DocException, Exception {

        if (StringUtils.isBlank(request.getUserId())) {
            throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "User is empty.");
        }

        if (StringUtils.isBlank(request.getField())) {
            throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Field is empty.");
        }

        // Only exactly zero is rejected; a negative number passes this check.
        if (request.getNumber() == 0) {
            throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Number is illegal");
        }
    }

    @Override
    protected Object logical(UserEmailAsset request) throws DocException, Exception {

        try {
            // The user id is the group value, so all messages for one user share a queue group.
            eppFeign.sendMessage(MessageSender.builder()
                    .queueInfo(QueueInfo.builder()
                            .queueName(QueueName.UserAsset.getName())
                            .groupKey(QueueName.UserAsset.getGroupKey())
                            .groupValue(request.getUserId()).build())
                    .message(SystemEnv.GSON.toJson(request)).build());
        } catch (Exception ex) {
            // The enqueue failure is swallowed here; if this status report itself throws, the
            // exception reaches execute and is answered as a general error.
            senderReportFeign.updateEmailMarketingStatus(EmailMarketingStatusRequest.builder()
                    .emailMarketingId(request.getEmailMarketingId())
                    .status(EmailMarketingStatusEnum.ABNORMAL.getStatus())
                    .memo(ex.getMessage()).build()
            );
        }

        return null;
    }

}
