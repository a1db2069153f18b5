package com.dorvarix.model;

/**
 * An action event: what the user did and the token it came with.
 */
public class ActionInfo {

    private String action;
    private String token;

    public ActionInfo(String action, String token) {
        this.action = action;
        this.token = token;
    }

    public String getAction() {
        return action;
    }

    public String getToken() {
        return token;
    }
}
