/*
 * Names one email marketing and one email config by id. The two strings are set independently, and
 * neither is checked for null.
 */
package com.melvavik.mailbox.bean.api.request.mail;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailMarketingRequest implements Serializable {

	private static final long serialVersionUID = 1774447645583174073L;

	private String emailMarketingId;
	private String emailConfigId;

}
