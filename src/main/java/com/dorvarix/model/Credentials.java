/*
 * Holds a username and password pair as plain mutable strings, both null until their setters are
 * called.
 */
package com.dorvarix.model;

public class Credentials {
	
	private String username;
	private String password;
	
	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	public Credentials() {
		super();
	}
}
