/*
 * Holds a single token string, null until setToken is called.
 */
package com.dorvarix.model;

public class AuthToken {

	private String token;
	
	public AuthToken() {
		super();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
