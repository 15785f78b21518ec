/*
 * Carries the result of a login: identity (uid, uname, nickname), session tokens, a first-login
 * flag, announcements, bound accounts and floating-entry data. Only uname and the JWT string come
 * in through the constructor. password, third and is_first have chained setters that return this.
 * The remaining fields have getters only, so they stay at their defaults unless populated from
 * outside this class.
 */
package com.telvirio.protocol.bean;

import java.util.List;

//登录动作实体
public class LoginBean {

    private String time;
    private String token;
    private String nickname;
    private String third;
    private int is_first;//用户是否第一次登录
    private String validjwtstring;
    /**
     * Starts as "9999999" instead of null, so getUid returns that string when nothing has replaced
     * it.
     */
    private String uid = "9999999";
    private String uname;
    private String password;
    private String visitor;

    /**
     * Reads reg_time, which is declared just below and stays 0 unless set from outside this class.
     */
    public long getReg_time() {
        return reg_time;
    }

    private long reg_time ;

    private String gametoken;

    private List<NoticeInfo> announcement;

    private List<String> bindArr;

    private String float_url;
    private String float_img;

    public LoginBean(String uname, String validjwtstring) {
        this.uname = uname;
        this.validjwtstring = validjwtstring;
    }

    public List<LoginBean.NoticeInfo> getAnnouncement() {
        return announcement;
    }

    public List<String> getBindArr() {
        return bindArr;
    }

    public String getFloat_img() {
        return float_img;
    }

    public String getFloat_url() {
        return float_url;
    }

    public String getGametoken() {
        return gametoken;
    }

    public int getIs_first() {
        return is_first;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Exposed as getPwd and setPwd, though the field is named password.
     */
    public String getPwd() {
        return password;
    }

    public String getThird() {
        return third;
    }

    public String getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getValidJwtString() {
        return validjwtstring;
    }

    public String getVisitor() {
        return visitor;
    }

    public static class NoticeInfo {
        private String acurl;
        private String title;
        private String title_img;

        public String getAcurl() {
            return acurl;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_img() {
            return title_img;
        }
    }

    /**
     * Returns this so calls chain, e.g. new LoginBean(name, jwt).setPwd(p).setIs_first(1).
     */
    public LoginBean setPwd(String password){
        this.password = password;
        return this;
    }


    public LoginBean setThird(String third){
        this.third = third;
        return this;
    }

    public LoginBean setIs_first(int is_first){
        this.is_first = is_first;
        return this;
    }
}
