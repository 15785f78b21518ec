package com.telvirio.protocol.param;

/**
 * Body of SDK_GET_CODE (type "1" register, "3" reset) and SDK_RESET_PWD. Field names follow
 * RegisterParams.
 */
public class CodeParams {

    private String uname;
    private String password;
    private String verifycode;
    private String type;

    public CodeParams(String uname, String type) {
        this.uname = uname;
        this.type = type;
    }

    /**
     * Ordered as RegisterParams(uname, password, code).
     */
    public CodeParams(String uname, String password, String verifycode, String type) {
        this.uname = uname;
        this.password = password;
        this.verifycode = verifycode;
        this.type = type;
    }
}
