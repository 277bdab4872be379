/*
 * Lists DL callback message types, each carrying a string code that DlMessageHadlerFactory uses as
 * its map key.
 */
package kd.scm.mal.common.ecmessage.enums;

public enum DlMsgTypeEnum {

    /**
     * 商品变价回调消息
     */
    PRICE("1_1"),

    /**
     * 商品变更回调消息
     */
    PROD_CHANGE("1_0"),

    /**
     * 订单送货回调消息
     */
    ORDER_DELIVERED("2"),

    /**
     * 订单取消回调消息
     */
    ORDER_CANCELED("3"),

    /**
     * 订单送货回调消息(含物流信息)
     */
    ORDER_DELIVERED_NEW("3_1"),

    /**
     * 售后单状态变更消息
     */
    RETURN_STATE("4"),

    /**
     * 发票审核通知
     */
    INVOICE("5");

    /**
     * Assigned only in the constructor and read through getVal; codes are matched as whole
     * strings, so 1_1 and 1_0 stay separate keys.
     */
    private String val;

    DlMsgTypeEnum(String val){
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
