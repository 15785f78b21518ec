package com.telvirio.plugin.manager.tool;

/**
 * How the user logged in or registered. getType() is stored in the login history and sent as
 * login_type / reg_type to analytics: ACCOUNT "1" (account + password), QUICK "2" (saved token),
 * VISITOR "3", REGISTER "4" (new account), GOOGLE "5", FACEBOOK "6", NAVER "7", OTHER "8".
 */
public enum LoginType {
    ACCOUNT("1"),
    QUICK("2"),
    VISITOR("3"),
    REGISTER("4"),
    GOOGLE("5"),
    FACEBOOK("6"),
    NAVER("7"),
    OTHER("8");

    private final String type;

    LoginType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
