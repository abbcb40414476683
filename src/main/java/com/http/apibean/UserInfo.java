package com.http.apibean;

/** The current user as the server knows it (one per device). */
public class UserInfo {

    private int user_id;
    private String token;
    private String nickname;
    /** 1 = guest. */
    private int login_type;
    /** 3 = the app must close. */
    private int is_show;
    private int invite_num;
    /** Ad-free end, seconds since the epoch. */
    private int free_time;

    public int getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLogin_type() {
        return login_type;
    }

    public int getIs_show() {
        return is_show;
    }

    public int getInvite_num() {
        return invite_num;
    }

    public int getFree_time() {
        return free_time;
    }
}
