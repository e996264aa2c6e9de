/*
 * A list of MarketingReceiver entries with a separate int total. Nothing in this class ties total
 * to list.size().
 */
package com.melvavik.mailbox.bean.api.response.email;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MarketingReceiverInfo implements Serializable {

	private static final long serialVersionUID = 5764984868717197600L;

	private List<MarketingReceiver> list;
	private int total;

}
