/*
 * Boots the sender service as a Spring Boot application that scans components under both
 * com.melvavik and com.common, registers with service discovery, enables async methods and builds
 * Feign clients from two packages. main starts the context with the banner turned off and logs any
 * startup exception before rethrowing it.
 */
package com.melvavik.sender;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

@Slf4j
@Configuration
@ServletComponentScan
@EnableAutoConfiguration
@ComponentScan(basePackages = {"com.melvavik","com.common"})
@SpringBootApplication
@EnableDiscoveryClient
@EnableAsync
@EnableFeignClients(basePackages = {"com.melvavik.feign","com.melvavik.mailbox.dao"})
public class SenderReportApplication {

	public static void main(String[] args) {
		try{
			SpringApplication application = new SpringApplication(SenderReportApplication.class);
			application.setBannerMode(Banner.Mode.OFF);
			application.run(args);
		}catch (Exception e){
			log.error(e.getMessage(),e);
			// Rethrowing after logging lets the failure still end main instead of being swallowed.
			throw e;
		}
	}

}
