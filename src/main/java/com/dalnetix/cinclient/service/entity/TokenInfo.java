package com.dalnetix.cinclient.service.entity;

/**
 * A push token and the name of its push service ("xm", "hw").
 */
public class TokenInfo {
	private String name;
	private byte[] token;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getToken() {
		return token;
	}

	public void setToken(byte[] token) {
		this.token = token;
	}
}
