/*
 * Serializable report of one email marketing's schedule outcome as an integer status and a
 * message; Lombok generates accessors, equality, the builder and both constructors.
 */
package com.melvavik.schedule.bean.api.request.schedule;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleReportRequest implements Serializable {

	private static final long serialVersionUID = 203701094252735430L;

	private String emailMarketingId;
	private int status;
	private String message;

}
