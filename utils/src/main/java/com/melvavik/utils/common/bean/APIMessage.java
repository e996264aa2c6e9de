/*
 * Carries a payload with an optional token and paging values. Fields are set only by the
 * constructors and read by getters, so an instance does not change once built.
 */
package com.melvavik.utils.common.bean;

import java.io.Serializable;

public class APIMessage implements Serializable {

	private static final long serialVersionUID = -5990652119524971120L;
	private String token;
	private Object content;
	/**
	 * Page defaults to 1 and limit to 10 whenever the chosen constructor takes no paging
	 * arguments.
	 */
	private int page = 1;
    private int limit = 10;
    
	public APIMessage(String token) {
		this.token = token;
	}

	/**
	 * A String argument picks the token constructor instead, so a String meant as content needs a
	 * cast to Object.
	 */
	public APIMessage(Object content) {
		this.content = content;
	}

	public APIMessage(Object content, int page, int limit) {
		this.content = content;
		this.page = page;
		this.limit = limit;
	}

	public APIMessage(String token, Object content) {
		this.token = token;
		this.content = content;
	}

	public APIMessage(String token, Object content, int page, int limit) {
		this.token = token;
		this.content = content;
		this.page = page;
		this.limit = limit;
	}

	public APIMessage(String token, int page, int limit) {
		this.token = token;
		this.page = page;
		this.limit = limit;
	}

	public String getToken() {
		return token;
	}

	public Object getContent() {
		return content;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	public String toString() {
		return "APIMessage [token=" + token + ", content=" + content + ", page=" + page + ", limit=" + limit + "]";
	}

}
