/*
 * Registration request body whose constructor picks the mode. With no arguments it is a visitor:
 * visitor "1", reg_type "0". With name and password it sets "0" and "1", and with name, password
 * and verify code it sets "0" and "2". Chained setters can override any field afterwards.
 */
package com.telvirio.protocol.param;

//注册请求参数实体
public class RegisterParams {
    /**
     * verifycode has no initializer, so it stays null unless the three-argument constructor or
     * setVerifycode sets it.
     */
    private String uname = "", password = "",verifycode;
    private String visitor;
    private String reg_type ;

    public RegisterParams() {
        this.visitor = "1";
        this.reg_type = "0";
    }

    public RegisterParams(String uName,String pwdString) {
        this.uname = uName;
        this.password = pwdString;
        this.visitor = "0";
        this.reg_type = "1";
    }

    public RegisterParams(String uName,String pwdString,String codeString) {
        this.uname = uName;
        this.password = pwdString;
        this.verifycode = codeString;
        this.visitor = "0";
        this.reg_type = "2";
    }

    public RegisterParams setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegisterParams setReg_type(String reg_type) {
        this.reg_type = reg_type;
        return this;
    }

    public RegisterParams setUname(String uname) {
        this.uname = uname;
        return this;
    }

    public RegisterParams setVerifycode(String verifycode) {
        this.verifycode = verifycode;
        return this;
    }

    public RegisterParams setVisitor(String visitor) {
        this.visitor = visitor;
        return this;
    }
}
