/*
 * Holds a user's profile: numeric id and points, plus nickname, avatar, bio, contact details,
 * location, language, timezone, website and username as strings. It has no constructor logic;
 * every field starts null and is set one at a time, so readers must handle any field still being
 * unset.
 */
package com.dorvarix.model;

public class UserProfile {

	/**
	 * userId and points are boxed Integers, so either one stays null until set, and unboxing it to
	 * an int then would throw a NullPointerException.
	 */
	private Integer userId;
	private Integer points;
	private String nickname;
	private String avatar;
	private String bio;
	private String email;
	private String city;
	private String country;
	/**
	 * Language and timezone are stored as free strings; nothing checks their format.
	 */
	private String language;
	private String timezone;
	private String phone;
	private String website;
	private String address;
	private String username;

	/**
	 * Each of the fourteen fields has exactly one getter and one setter, and no setter validates
	 * or transforms its value.
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	public String getBio() {
		return bio;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getWebsite() {
		return website;
	}

	public String getEmail() {
		return email;
	}

	public String getCountry() {
		return country;
	}

	public Integer getUserId() {
		return userId;
	}

	public Integer getPoints() {
		return points;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}

	public String getLanguage() {
		return language;
	}

	public String getAddress() {
		return address;
	}

	public String getUsername() {
		return username;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setLanguage(String language) {
		this.language = language;
	}

}
