/*
 * Lombok data bean for one recipient. EmailMarketingManager.saveMarketingReceiver copies its
 * email, name, birth and gender, all plain strings, into a receiver row.
 */
package com.melvavik.mailbox.bean.receiver;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailReceiver implements Serializable {

	private static final long serialVersionUID = 7060354685954440078L;

	private String email;
	private String name;
	private String birth;
	private String gender;

}
