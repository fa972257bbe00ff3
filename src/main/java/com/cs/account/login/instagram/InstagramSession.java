/*
 * Serializable result of a successful Instagram login, returned in the "session" extra of the
 * result intent. InsLoginActivity fills it from the token response: the access token, plus the
 * user's id, username, full name and profile picture. The no-arg constructor leaves every field
 * null. toString includes the access token.
 */
package com.cs.account.login.instagram;

import java.io.Serializable;

public class InstagramSession implements Serializable {
    private String accessToken;
    private String userId;
    private String userName;
    private String fullName;
    private String profilePicture;


    public InstagramSession() {
    }

    public InstagramSession(String accessToken, String userId, String userName, String userFullName, String profilePicture) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.userName = userName;
        this.fullName = userFullName;
        this.profilePicture = profilePicture;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return String.format("userId=%s,userName=%s,userFullName=%s,accessToken=%s,profilePicture=%s", getUserId(), getUserName(), getFullName(), getAccessToken(), getProfilePicture());
    }
}
