/*
 * Runs once when the web application starts, before any request handling. It first pulls this
 * container-created listener into Spring injection, then initializes the error instance, then
 * loads the type-2 system parameters into the process-wide DataCenter as a map keyed by parameter
 * id. A failure at any step is rethrown unchecked, so startup does not carry on with missing
 * parameters. Shutdown only writes a log line.
 */
package com.melvavik.sender.listener;

import com.melvavik.mailbox.bean.api.request.param.SystemParamRequest;
import com.melvavik.mailbox.bean.api.response.param.SystemParamData;
import com.melvavik.mailbox.dao.manager.ErrorInstance;
import com.melvavik.mailbox.dao.manager.SystemParamManager;
import com.melvavik.sender.bean.config.SystemKey;
import com.melvavik.utils.common.conf.DataCenter;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;
import jakarta.servlet.annotation.WebListener;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.web.context.support.WebApplicationContextUtils;

@Slf4j
@WebListener
public class SpringListener implements ServletContextListener {

    private static final String ENV = System.getProperty("com.melvavik.sender.config");

    @Autowired
    private SystemParamManager systemParamManager;

    @Autowired
    private ErrorInstance errorInstance;

    @Override
    public void contextInitialized(ServletContextEvent event) {
        // The servlet container creates this listener, not Spring, so both @Autowired fields stay
        // null until autowireBean runs; getRequiredWebApplicationContext throws if no root Spring
        // context is registered on the servlet context.
        AutowireCapableBeanFactory autowireCapableBeanFactory = WebApplicationContextUtils
                .getRequiredWebApplicationContext(event.getServletContext()).getAutowireCapableBeanFactory();
        // 注入
        autowireCapableBeanFactory.autowireBean(this);
        try {
            // The error instance is initialized before the parameters are loaded, and a failure
            // here skips the parameter load.
            errorInstance.initial();
        } catch (Exception e1) {
            // contextInitialized cannot declare checked exceptions, so failures are wrapped to
            // propagate out of the listener.
            throw new RuntimeException(e1);
        }
        try {
            initialParam();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void contextDestroyed(ServletContextEvent sce) {
        log.info("Mail Sender Service is stopped");
    }

    private void initialParam() throws SQLException, Exception {

        // Only parameters of type 2 are loaded here.
        List<SystemParamData> systemParamData = systemParamManager
                .listAllParam(SystemParamRequest.builder()
                        .type(2)
                        .build());
        // An empty result is treated as fatal rather than publishing an empty map.
        if (systemParamData.isEmpty()) {
            throw new RuntimeException("System Parameters are empty");
        }

        Map<Integer, SystemParamData> map = new HashMap<>();
        // Each item is put under its getId() value, so for duplicate ids the later item in the
        // list replaces the earlier one; for ids 1, 2, 1 the map holds two entries.
        MapUtils.populateMap(map, systemParamData, item -> item.getId());

        // Readers of SystemKey.Param elsewhere get this map, so they only see parameters after
        // startup has reached this line.
        DataCenter.getInstance().put(SystemKey.Param.getKey(), map);
    }
}
