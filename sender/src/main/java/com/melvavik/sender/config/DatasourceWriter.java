/*
 * Builds two separate Hikari connection pools, a writer and a reader, each from its own property
 * prefix, and wraps each in a JdbcTemplate bean. Each side forms a chain: properties bean, then
 * data source, then template. The links are @Qualifier bean names, so writer and reader beans are
 * never mixed.
 */
package com.melvavik.sender.config;

import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;

@Configuration
public class DatasourceWriter {
	
	  @Primary
	    @Bean(name = "mysqlWriterDataSourceProperties")
	    @ConfigurationProperties("spring.datasource.writer")
	    public DataSourceProperties mysqlDataSourceProperties(){
	        return new DataSourceProperties();
	    }

	    @Bean(name="mysqlWriterDataSource")
	    @ConfigurationProperties("spring.datasource.writer.hikari")
	    public DataSource mysqlDataSource(@Qualifier("mysqlWriterDataSourceProperties") DataSourceProperties mysqlDataSourceProperties) {
	        return mysqlDataSourceProperties.initializeDataSourceBuilder().type(HikariDataSource.class).build();
	    }

	    @Bean(name = "jdbcTemplateWriter")
	    public JdbcTemplate createWriterJdbcTemplate(@Qualifier("mysqlWriterDataSource")DataSource mysqlWriterDataSource) {
	        return new JdbcTemplate(mysqlWriterDataSource);
	    }
	    
	    @Bean(name = "mysqlReaderDataSourceProperties")
	    @ConfigurationProperties("spring.datasource.reader")
	    public DataSourceProperties mysqlReaderDataSourceProperties(){
	        return new DataSourceProperties();
	    }
	    
	    
	    /**
	     * Mirrors the writer pool, but takes its connection fields from the reader properties and
	     * its pool settings from spring.datasource.reader.hikari.
	     */
	    @Bean(name="mysqlReaderDataSource")
	    @ConfigurationProperties("spring.datasource.reader.hikari")
	    public DataSource mysqlReaderDataSource(@Qualifier("mysqlReaderDataSourceProperties") DataSourceProperties mysqlDataSourceProperties) {
	        return mysqlDataSourceProperties.initializeDataSourceBuilder().type(HikariDataSource.class).build();
	    }
	    
	    @Bean(name = "jdbcTemplateReader")
	    public JdbcTemplate createReaderJdbcTemplate(@Qualifier("mysqlReaderDataSource")DataSource mysqlReaderDataSource) {
	        return new JdbcTemplate(mysqlReaderDataSource);
	    }

}
