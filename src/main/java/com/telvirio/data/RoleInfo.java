/*
 * Holds one role report from the game: the scene that triggered it, the role's identity and level,
 * its server, its creation time and a VIP value. Fields are set through chained setters that
 * return this and read back through getters. sceneId is meant to hold one of the four scene
 * constants, but setSceneId accepts any string. vip has no setter in this class, so getVip returns
 * null on an instance built only with the setters.
 */
package com.telvirio.data;

/**
 * Role data reported by the game (body of SDK_UP_ROLE). sceneId is one of the constants below.
 */
public class RoleInfo {

    /**
     * The four scene values for sceneId: role created, level gained, server entered and game
     * entered.
     */
    public static final String CREATE_ROLE = "createRole";
    public static final String LEVEL_UP = "levelUp";
    public static final String ENTER_SERVER = "enterServer";
    public static final String ENTER_GAME = "enterGame";

    private String sceneId;
    // written by setRoleId, read by getRoleid
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * Role creation time as text; it has a setter but no getter, so only toString shows it.
     */
    private String rolecTime;
    private String vip;

    public RoleInfo() {
    }

    public RoleInfo setSceneId(String sceneId) {
        this.sceneId = sceneId;
        return this;
    }

    public RoleInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public RoleInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public RoleInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public RoleInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public RoleInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public RoleInfo setRolecTime(String rolecTime) {
        this.rolecTime = rolecTime;
        return this;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getRoleid() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVip() {
        return vip;
    }

    /**
     * Prints every field, including unset ones, which appear as roleId='null'. The format suits
     * logs and is not meant to be parsed back.
     */
    @Override
    public String toString() {
        return "RoleInfo{" +
                "sceneId='" + sceneId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", rolecTime='" + rolecTime + '\'' +
                ", vip='" + vip + '\'' +
                '}';
    }
}
