/*
 * Entry point for bulk sending a campaign. check requires a non-blank campaign id that exists and
 * is neither SENDING nor RECEIVING. Only then does logical pass the request to BulkEmailHandler.
 * No data is returned. Because execute runs check before logical, a campaign already in progress
 * is never handed to the handler a second time.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.mailbox.bean.api.request.mail.MailsReceiver;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingInfo;
import com.melvavik.mailbox.config.EmailMarketingStatusEnum;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.sender.email.send.handler.BulkEmailHandler;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;

import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component("emailBulkSenderLogical")
public class EmailBulkSenderLogical extends AbstractLogical<MailsReceiver> {

    @Autowired
    private BulkEmailHandler bulkEmailHandler;

    @Autowired
    private EmailMarketingManager emailMarketingManager;

    @Override
    protected void initial(MailsReceiver request) throws DocException, Exception {
        log.debug("Request=" + request);
    }

    @Override
    protected Object logical(MailsReceiver request) throws DocException, Exception {
        // Any exception from the handler reaches execute and is turned into an error response
        // there.
        bulkEmailHandler.handle(request);
        return null;
    }

    @Override
    protected void check(MailsReceiver request) throws SQLException, DocException, Exception {
        // A blank id is rejected before any database lookup.
        if (StringUtils.isBlank(request.getEmailMarketingId())) {

            throw new DocException(AgitgCode.ILLEGAL_ARGUMENT.getStatus(), "Email Marketing Id is empty");
        }

        // Is vaild email marketing id
        EmailMarketingInfo emailMarketing = emailMarketingManager
                .findEmailMarketing(request.getEmailMarketingId());
        // An id with no stored campaign is rejected with its own error code.
        if (null == emailMarketing) {
            throw new DocException(AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus(),
                    AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus().getMessage()
            );
        }

        // Is sending status
        if (emailMarketing.getStatus() == EmailMarketingStatusEnum.SENDING.getStatus()) {
            // A campaign already SENDING is refused, so two bulk sends of the same campaign do not
            // overlap.
            throw new DocException(AgitgCode.SENDING_MAIL_MARKETING_ID.getStatus(),
                    AgitgCode.SENDING_MAIL_MARKETING_ID.getStatus().getMessage()
            );
        }

        // is receiving status 
        if (emailMarketing.getStatus() == EmailMarketingStatusEnum.RECEIVING.getStatus()) {
            // A campaign still RECEIVING is refused until that phase ends.
            throw new DocException(AgitgCode.HANDING_RECEIVER_MAIL_MARKETING_ID.getStatus(),
                    AgitgCode.HANDING_RECEIVER_MAIL_MARKETING_ID.getStatus().getMessage()
            );
        }
    }

}
