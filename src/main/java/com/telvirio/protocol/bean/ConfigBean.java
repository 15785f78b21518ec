/*
 * Read-only holder for two agreement strings from the config response; nothing in this class sets
 * them.
 */
package com.telvirio.protocol.bean;

//配置接口返回实体
public class ConfigBean {
    private String agree;
    private String useragree;

    public String getAgree() {
        return agree;
    }

    public String getUseragree() {
        return useragree;
    }
}
