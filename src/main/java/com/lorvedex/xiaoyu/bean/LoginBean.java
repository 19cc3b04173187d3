/*
 * Serializable login response holding status code, message, user id, token, nickname and avatar.
 */
package com.lorvedex.xiaoyu.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {

    public int code;
    public String message;
    public int userId;
    public String token;
    public String nickname;
    public String mediumAvatar;

}
