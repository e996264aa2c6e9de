/*
 * Prepares a bulk email campaign and registers its schedule. handle marks the campaign
 * DATA_PREPARING and then calls handBuildLogical. That method builds the receivers and counts
 * those ready to send. With none, it finishes the campaign at once. Otherwise it records the count
 * on the dashboard and creates a schedule through ScheduleFeign. After the remote call succeeds,
 * it stores a local WAIT schedule and moves the campaign to SCHEDULE. Any exception along the way
 * is logged and turns the campaign ABNORMAL with its message.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.feign.mailbox.ScheduleFeign;
import com.melvavik.mailbox.bean.api.request.mail.receiver.EmailMarketingReceiverConvert;
import com.melvavik.mailbox.bean.api.response.ResponseMessage;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingInfo;
import com.melvavik.mailbox.bean.dao.email.marketing.dashboard.EmailMarketingDashboard;
import com.melvavik.mailbox.config.EmailMarketingDashboardEnum;
import com.melvavik.mailbox.config.EmailMarketingStatusEnum;
import com.melvavik.mailbox.dao.manager.EmailMarketingDashboardManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingReceiverManager;
import com.melvavik.mailbox.dao.manager.ScheduleManager;
import com.melvavik.schedule.bean.api.request.schedule.EmailMarketingScheduleRegister;
import com.melvavik.schedule.bean.api.request.schedule.ScheduleRegisterRequest;
import com.melvavik.sender.config.SchedlueStatusEnum;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class BulkEmailScheduleHandler {

    @Autowired
    private ScheduleManager scheduleManager;

    @Autowired
    private ScheduleFeign scheduleFeign;

    @Autowired
    private EmailMarketingManager emailMarketingManager;

    @Autowired
    private EmailMarketingReceiverManager emailMarketingReceiverManager;

    @Autowired
    private EmailMarketingDashboardManager emailMarketingDashboardManager;

    @Autowired
    private ReceiversConverter receiversConverter;

    /**
     * Exceptions from the steps are caught and recorded rather than rethrown; only a failure of
     * the ABNORMAL update in finally, or an Error, leaves this method.
     */
    public void handle(ScheduleRegisterRequest request) throws Exception {

        Exception e = null;

        // The DATA_PREPARING update is inside the try, so its failure also ends with the campaign
        // marked ABNORMAL.
        try {

            // Lock email marketing setting 
            emailMarketingManager.updateEmailMarketingStatus(
                    request.getEmailMarketingId(),
                    EmailMarketingStatusEnum.DATA_PREPARING.getStatus(),
                    EmailMarketingStatusEnum.DATA_PREPARING.getDescription()
            );

            handBuildLogical(request);

        } catch (DocException ex) {

            e = ex;

            log.error(e.getMessage(), e);

        } catch (Exception ex) {

            e = ex;

            log.error(e.getMessage(), e);

        } finally {

            // e is set only by a catch block, so on success the campaign keeps the status
            // handBuildLogical gave it.
            if (e != null) {
                // fail register schdule
                emailMarketingManager.updateEmailMarketingStatus(
                        request.getEmailMarketingId(),
                        EmailMarketingStatusEnum.ABNORMAL.getStatus(),
                        e.getMessage()
                );
            }

        }
    }

    /**
     * Receivers are built first so that the following count sees the rows the conversion produced.
     */
    private void handBuildLogical(ScheduleRegisterRequest request) throws DocException, Exception {
        // Handle build all the receivers
        receiversConverter.execute(EmailMarketingReceiverConvert.builder()
                .emailMarketingId(request.getEmailMarketingId())
                .build()
        );

        // Count ready to sent
        int receivers = emailMarketingReceiverManager
                .countPreparingSendMarketingReceiverByEmailMarketingId(request.getEmailMarketingId());

        log.debug("Checked Receiver= {}", receivers);

        // With zero ready receivers the campaign goes straight to FINISH_SEND with the
        // MAIL_SENT_ALL message, and no dashboard entry or schedule is created.
        if (receivers == 0) {
            emailMarketingManager.updateEmailMarketingStatus(
                    request.getEmailMarketingId(),
                    EmailMarketingStatusEnum.FINISH_SEND.getStatus(),
                    AgitgCode.MAIL_SENT_ALL.getStatus().getMessage()
            );
            return;
        }

        // If no campaign is found, info.getUserId() below throws a NullPointerException, which
        // handle turns into ABNORMAL.
        EmailMarketingInfo info = emailMarketingManager.findEmailMarketing(request.getEmailMarketingId());

        // The TRANSACTION score is the ready count; 120 ready receivers give a score of 120.
        emailMarketingDashboardManager.buildUserEmailDashboard(EmailMarketingDashboard.builder()
                .emailMarketingId(request.getEmailMarketingId())
                .param(EmailMarketingDashboardEnum.TRANSACTION.getParam())
                .score(receivers)
                .build());

        // Schedule register
        ResponseEntity<ResponseMessage> resp = scheduleFeign.createSchedule(EmailMarketingScheduleRegister.builder()
                .userId(info.getUserId())
                .emailMarketingId(request.getEmailMarketingId())
                .number(receivers)
                .cron(request.getCron())
                .source(request.getSource())
                .build());

        log.debug("Schedule registered=" + resp);

        // Success needs both HTTP 200 and a body status of 0; a null body throws here and is
        // handled as a failure by handle.
        if (resp.getStatusCode() == HttpStatus.OK && resp.getBody().getStatus() == 0) {

            // The local schedule row and the SCHEDULE status are written only after the remote
            // schedule exists.
            scheduleManager.scheduleRegister(
                    request.getEmailMarketingId(),
                    request.getType(),
                    request.getCron(),
                    request.getSource(),
                    request.getNumber(),
                    SchedlueStatusEnum.WAIT.getStatus(),
                    SchedlueStatusEnum.WAIT.getMessage()
            );

            emailMarketingManager.updateEmailMarketingStatus(
                    request.getEmailMarketingId(),
                    EmailMarketingStatusEnum.SCHEDULE.getStatus(),
                    EmailMarketingStatusEnum.SCHEDULE.getDescription()
            );
        } else {

            // The exception carries the remote body status as its code; handle catches it and
            // marks the campaign ABNORMAL with the scheduling-failure message.
            throw new DocException(
                    resp.getBody().getStatus(),
                    AgitgCode.EMAIL_MARKTING_SCHEDULING_FAIL.getStatus().getMessage()
            );
        }

    }
}
