/*
 * Five product and after-sale message codes, "1" to "5", each matched as the exact msgtype string.
 * A handler passes getVal to getKeyList or getKeyMap to pick out its own messages from a batch.
 */
package kd.scm.mal.common.ecmessage.enums;

/**
 * ZKH message type codes, matched as exact strings. The invoice audit code "7" is written as a literal in its handler.
 */
public enum ZkhMsgTypeEnum {

    /**
     * 商品新增消息
     */
    PROD_ADD("1"),

    /**
     * 商品信息变更消息
     */
    PROD_UPDATE("2"),

    /**
     * 商品价格变更消息
     */
    PROD_PRICE("3"),

    /**
     * 商品上下架变更消息
     */
    PROD_STATUS("4"),

    /**
     * 售后单状态变更消息
     */
    RETURN_STATE("5");

    private final String val;

    ZkhMsgTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
