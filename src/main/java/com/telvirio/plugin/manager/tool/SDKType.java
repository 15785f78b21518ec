/*
 * Enumerates the SDK actions, each with a small code that getTypeCode shifts by 10000 so callers
 * get event IDs in the 10000 range.
 */
package com.telvirio.plugin.manager.tool;

//事件ID类
//类型编号从10000开始算起

public enum SDKType {


    SDK_CONFIG(0),	                           //  配置接口
    SDK_INIT(1),             			       //  初始化
    SDK_LOGIN(2),	                           //  调用登录
    SDK_REGISTER(3),                           //  调用注册
    SDK_PAY_TYPE(4),                           //  获取充值类别
    SDK_PAY_GET(5),			    			   //  充值订单获取
    SDK_PAY_BACK(6),                           //  充值订单回调
    SDK_UPDATE(7),		    			       //  检测更新
    SDK_GET_CODE(8),                           //  验证码获取
    SDK_RESET_PWD(9),                       //  忘记密码
    SDK_UP_ROLE(10),                           //  用户信息上传
    SDK_LOGOUT(11),                            //  切换用户
    SDK_EXIT(12),                              //  游戏退出
    SDK_BIND_EMAIL(13),                        //  绑定邮箱
    SDK_QUERY_ORDER(14),                       //  补单查询
    SDK_BIND_ACCOUNT(15),                      //  账号绑定
    SDK_ORDER_ERR(16),                         //  补单
    SDK_PAY_HISTORY_QUERY(17),                 //  充值记录查询
    SDK_PAY_REPORT_QUERY(18),                  //  充值上报查询
    SDK_DEL_ACCOUNT(19),					   //  注销账号
    SDK_CALL_USER(20),                                 //  上传通话信息

    /**
     * The lone semicolon ends the constant list so the field and constructor can follow.
     */
    ;

    /**
     * Raw code as declared, 0 through 20; it is read only through getTypeCode, which adds the
     * offset.
     */
    private final int TypeCode;
    SDKType(int value) {
        this.TypeCode = value;
    }

    /**
     * Adds the fixed 10000 offset, e.g. SDK_LOGIN(2) yields 10002 and SDK_CALL_USER(20) yields
     * 10020.
     */
    public int getTypeCode(){
        return TypeCode + 10000;
    }
}
