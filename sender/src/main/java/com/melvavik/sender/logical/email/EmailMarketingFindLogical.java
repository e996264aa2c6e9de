/*
 * Loads one email marketing campaign together with the sender protocol chosen for it, prepares
 * both for sending and stores the result in the marketing cache. check requires a campaign id and
 * an email config id. logical then reads the campaign, the owner's secret key and the protocol
 * record. It decrypts the protocol's stored setting with that key, rewrites it as readable JSON
 * carrying the protocol's sender address and name, and turns the campaign body bytes into text.
 * The same send-info object is cached under the campaign id and config id pair and also returned.
 */
package com.melvavik.sender.logical.email;

import com.melvavik.aredis.config.redis.EmailMarketingCache;
import com.melvavik.email.sender.MailConfiguration;
import com.melvavik.mailbox.bean.api.request.mail.EmailMarketingRequest;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingInfo;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingSendInfo;
import com.melvavik.mailbox.bean.api.response.email.config.ProtocolConfig;
import com.melvavik.mailbox.bean.dao.user.UserSecretKey;
import com.melvavik.mailbox.dao.manager.EmailConfigManager;
import com.melvavik.mailbox.dao.manager.EmailMarketingManager;
import com.melvavik.mailbox.dao.manager.UserManager;
import com.melvavik.sender.logical.abs.AbstractLogical;
import com.melvavik.sender.utils.MelvavikEncrypt;
import com.common.object.exception.AgitgCode;
import com.common.object.exception.DocException;
import com.melvavik.utils.slf4j.log.ActionLog;
import com.common.object.util.SystemEnv;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("emailMarketingFindLogical")
/**
 * 1,Email
 * get sender info;
 * cache the sender info and marketing info;
 */
public class EmailMarketingFindLogical
    extends AbstractLogical<EmailMarketingRequest> {

  @Autowired
  private EmailConfigManager emailConfigManager;

  @Autowired
  private EmailMarketingManager emailMarketingManager;

  @Autowired
  private EmailMarketingCache emailMarketingCache;

  @Autowired
  private UserManager userManager;

  @Override
  protected void initial(EmailMarketingRequest request)
      throws DocException, Exception {

    ActionLog.getInstance().debug("Request=" + request);
  }

  @Override
  protected void check(EmailMarketingRequest request)
      throws DocException, Exception {

    // A blank campaign id fails with its own marketing-id status code; a blank config id fails
    // with the generic illegal-argument code. Both ids are required because together they select
    // the protocol and form the cache key.
    if (StringUtils.isBlank(request.getEmailMarketingId())) {
      throw new DocException(
          AgitgCode.ILLEGAL_MAIL_MARKETING_ID.getStatus());
    }
    if (StringUtils.isBlank(request.getEmailConfigId())) {
      throw new DocException(
          AgitgCode.ILLEGAL_ARGUMENT.getStatus(),
          "Email Config Id is empty");
    }

  }

  @Override
  protected Object logical(EmailMarketingRequest request)
      throws DocException, Exception {

    EmailMarketingSendInfo emailMarketingSendInfo = null;
    try {

      EmailMarketingInfo emailMarketingInfo = emailMarketingManager
          .findEmailMarketing(request.getEmailMarketingId());

      // The secret key is looked up by the campaign owner's user id, so the setting is decrypted
      // with the owner's credentials and not the caller's.
      UserSecretKey secretKey = userManager
          .findSecretKeyByUserId(emailMarketingInfo.getUserId());
      ProtocolConfig protocol = emailConfigManager
          .findEmailConfigByEmailMarketingGroup(
              request.getEmailMarketingId(),
              request.getEmailConfigId());
      // Both the secret key and the secret code are needed to turn the protocol's encrypted
      // setting into the JSON text parsed below.
      String setting = MelvavikEncrypt.getInstance().decryptSetting(
          secretKey.getSecretKey(),
          secretKey.getSecretCode(),
          protocol.getEncryptSetting());

      MailConfiguration emailConfig = SystemEnv.GSON.fromJson(setting,
          MailConfiguration.class);
      // The sender address and display name always come from the protocol record and replace any
      // values inside the decrypted JSON.
      emailConfig.setSender(protocol.getEmail());
      emailConfig.setSenderName(protocol.getSender());

      // The readable JSON goes into setting and the encrypted copy is cleared, so the cached
      // object carries only the decrypted form.
      protocol.setSetting(SystemEnv.GSON.toJson(emailConfig));
      protocol.setEncryptSetting(null);
      // The stored body bytes are decoded as UTF-8 into content, and the byte array is dropped so
      // it is not cached twice.
      emailMarketingInfo.setContent(new String(
          emailMarketingInfo.getBlog(), StandardCharsets.UTF_8));
      emailMarketingInfo.setBlog(null);

      emailMarketingSendInfo = EmailMarketingSendInfo.builder()
          .protocol(protocol).emailMarketingInfo(emailMarketingInfo).build();

      // The cache write is the last step, so any failure above leaves nothing cached for this id
      // pair.
      emailMarketingCache.putCache(request.getEmailMarketingId(),
          request.getEmailConfigId(), emailMarketingSendInfo);
    } catch (Exception e) {
      // The exception is logged and then rethrown unchanged, so callers still see the original
      // failure.
      ActionLog.getInstance().error(e, e.getMessage());
      throw e;
    }

    return emailMarketingSendInfo;
  }

}
