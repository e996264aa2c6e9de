/*
 * Serializable Lombok holder for three per-user counters, sent, fail and queue, each a long.
 */
package com.melvavik.sender.bean.config;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserStatisticsData implements Serializable {

    private static final long serialVersionUID = 681924589903026393L;
    private long sent;
    private long fail;
    private long queue;
}
