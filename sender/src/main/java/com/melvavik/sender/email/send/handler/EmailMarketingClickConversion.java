package com.melvavik.sender.email.send.handler;

import com.melvavik.mailbox.bean.api.request.user.email.link.EmailMarketingLink;
import com.melvavik.mailbox.bean.api.response.email.EmailMarketingInfo;
import com.melvavik.mailbox.bean.api.response.param.SystemParamData;
import com.melvavik.mailbox.dao.manager.EmailMarketingLinkManager;
import com.melvavik.sender.bean.config.SystemKey;
import com.melvavik.utils.common.conf.DataCenter;

import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * [Description]
 * change html tag "a" to be tracking destination  
 *
 */
@Component
public class EmailMarketingClickConversion {

	@Autowired
	private EmailMarketingLinkManager emailMarketingLinkManager;

	public String convertLink(EmailMarketingInfo emailInfo) throws SQLException, Exception {
		// remove the links saved before and rebuild them from the content
		emailMarketingLinkManager.removeEmailLinkByEmailMarketingId(emailInfo.getId(), 1);
		Document doc = Jsoup.parse(emailInfo.getContent());
		Elements links = doc.select("a");
		// System parameters are read from the shared DataCenter map keyed by number, and entry 4
		// supplies the link prefix.
		Map<Integer,SystemParamData> systemParam = (Map<Integer,SystemParamData>) DataCenter.getInstance().get(SystemKey.Param.getKey());
		String _link = null;
		for (Element linkTag : links) {
			_link = linkTag.attr("href");
			// Blank, relative, mailto and anchor hrefs are left unchanged.
			if ((StringUtils.isNotBlank(_link) && (_link.contains("http://") || _link.contains("https://")))) {
				// save the link
				String id = emailMarketingLinkManager.saveEmailLink(EmailMarketingLink.builder()
						.emailMarketingId(emailInfo.getId()).userId(emailInfo.getUserId()).link(_link)
						.title(linkTag.text()).build());
				// set the link to blog
				linkTag.attr("href", systemParam.get(4).getContent() + id);
			}
		}
		// Jsoup returns the full document, so a fragment comes back wrapped in html, head and body
		// tags.
		return doc.html();
	}
}
