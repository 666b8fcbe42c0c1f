/*
 * Built by ACAccountManager.signIn from a sign-in answer. The id is always present, while
 * nickName, phone and email are null when the answer lacks them.
 */
package com.bradalin.service;

/**
 * The signed-in user as the account service gives it.
 */
public class ACUserInfo {
    /**
     * The same id that getUserId reads back from the preferences after sign-in.
     */
    private long userId;
    private String nickName;
    private String phone;
    private String email;

    public ACUserInfo(long userId, String nickName, String phone, String email) {
        this.userId = userId;
        this.nickName = nickName;
        this.phone = phone;
        this.email = email;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "ACUserInfo{userId=" + userId + ", nickName='" + nickName + "', phone='" + phone + "', email='" + email + "'}";
    }
}
