/*
 * Serializable Lombok data holder pairing an email configuration id with a use counter and a
 * maximum transaction count.
 */
package com.melvavik.sender.bean.config;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmailConfigChooseCompartor implements Serializable{
	
	private static final long serialVersionUID = 6025933023549223671L;
	private String emailConfigId;
	/**
	 * An AtomicInteger lets concurrent threads change the count in place.
	 */
	private AtomicInteger times;
	private int maxTransaction;
	
}
