/*
 * Codes for status change (4), pool product change (6) and product info change (16), each the
 * exact string that a message's msgtype holds; getVal gives handlers the code to filter on.
 */
package kd.scm.mal.common.ecmessage.enums;

/**
 * JD message type codes, matched as exact strings. Any other type of a pool message names a pool page.
 */
public enum JdMsgTypeEnum {

    /**
     * 商品上下架变更消息
     */
    PROD_STATUS("4"),

    /**
     * 商品池内商品变更消息
     */
    PROD_POOLPRODCHANGE("6"),

    /**
     * 商品信息变更消息
     */
    PROD_PRODCHANGE("16");

    private final String val;

    JdMsgTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
