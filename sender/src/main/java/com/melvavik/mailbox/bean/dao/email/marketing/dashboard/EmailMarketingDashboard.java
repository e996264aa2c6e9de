/*
 * One dashboard entry holding a score for a param of an email marketing.
 * EmailMarketingDashboardManager either overwrites that score or adds to it, keyed by marketing id
 * and param.
 */
package com.melvavik.mailbox.bean.dao.email.marketing.dashboard;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailMarketingDashboard implements Serializable {

	private static final long serialVersionUID = 5158918653285107002L;

	private String emailMarketingId;
	private String param;
	private double score;

}
