/*
 * Holds the CG invoice audit code "7", which is compared as an exact string against a message's
 * msgtype.
 */
package kd.scm.mal.common.ecmessage.enums;

/**
 * CG message type codes, matched as exact strings.
 */
public enum CgMsgTypeEnum {

    /**
     * 发票审核通知
     */
    INVOICE_AUDIT("7");

    private final String val;

    CgMsgTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
