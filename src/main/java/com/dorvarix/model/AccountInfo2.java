/*
 * Holds a user's full name, avatar URL and email as plain strings, each with a getter and a setter
 * and no validation or defaults.
 */
package com.dorvarix.model;

public class AccountInfo2 {
		
		private String fullName;
		private String avatarUrl;
		private String email;
		public String getAvatarUrl() {
			return avatarUrl;
		}
		public String getFullName() {
			return fullName;
		}
		public String getEmail() {
			return email;
		}
		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}
		public void setFullName(String fullName) {
			this.fullName = fullName;
		}
		public void setEmail(String email) {
			this.email = email;
		}

}
