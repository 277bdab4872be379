/*
 * Lists XFS callback message types with numeric-looking string codes that XfsMessageHadlerFactory
 * uses as its map keys.
 */
package kd.scm.mal.common.ecmessage.enums;

public enum XfsMsgTypeEnum {

    /**
     * 商品新增回调
     */
    PROD_ADD("200"),

    /**
     * 商品更新回调
     */
    PROD_UPDATE("202"),

    /**
     * 商品变价回调
     */
    PROD_PRICE("204"),

    /**
     * 商品状态变更回调
     */
    PROD_STATUS("206"),

    /**
     * 订单分单通知消息
     */
    ORDER_SPLIT("300"),

    /**
     * 下单/退单状态变更
     */
    ORDER_STATE("302"),

    /**
     * 订单配送调度消息
     */
    ORDER_DELIVERED("302_1"),

    /**
     * 取消订单消息
     */
    ORDER_CANCELED("302_2"),


    /**
     * 退货通知
     */
    RETURN_NOTIFY("400"),

    /**
     * 售后单状态变更消息
     */
    RETURN_STATE("402"),

    /**
     * 发票审核通知
     */
    INVOICE("500"),

    /**
     * 历史订单校验回调
     */
    ORDER_CHECK_UPSERT("600"),;

    /**
     * Set once per constant; 302, 302_1 and 302_2 are three different keys, since lookups compare
     * whole strings, not prefixes.
     */
    private final String val;

    XfsMsgTypeEnum(String val){
        this.val = val;
    }

    public String getVal() {
        return val;
    }

}
