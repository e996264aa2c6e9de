/*
 * Carries one int type. As a primitive it defaults to 0, so an unset type cannot be told apart
 * from an explicit 0.
 */
package com.melvavik.mailbox.bean.api.request.param;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SystemParamRequest implements Serializable {

	private static final long serialVersionUID = 8109805551584446809L;

	private int type;

}
