/*
 * Request body for fetching payment options, holding a price and commodity ID fixed at
 * construction.
 */
package com.telvirio.protocol.param;

//支付配置请求参数实体
public class GetPayParams {
    private String amount = "";//价格
    private String commodityid = "";//商品ID

    public GetPayParams(String amount, String commodityid) {
        this.amount = amount;
        this.commodityid = commodityid;
    }
}
