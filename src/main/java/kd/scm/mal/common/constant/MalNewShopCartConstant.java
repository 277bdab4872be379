/*
 * Holds two shop cart string keys; each value is spelled exactly like its constant name.
 */
package kd.scm.mal.common.constant;

public class MalNewShopCartConstant {

    /**
     * 收货组织
     */
    public static final String RECEIPT_ID = "RECEIPT_ID";

    /**
     * 是否忽略监听事件
     */
    public static final String IGNORE_MONITOR = "IGNORE_MONITOR";
}
