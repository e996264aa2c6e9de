/*
 * One system parameter, made of an Integer id and a content string. Both are reference types, so
 * either may be null.
 */
package com.melvavik.mailbox.bean.api.response.param;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SystemParamData implements Serializable {

	private static final long serialVersionUID = 7180657711301975538L;

	private Integer id;
	private String content;

}
