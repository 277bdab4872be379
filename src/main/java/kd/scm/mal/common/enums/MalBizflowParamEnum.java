/*
 * String codes for mal_order's bizflow choice, read back with getVal: one for ERP_PURORDER and one
 * for MALORDER.
 */
package kd.scm.mal.common.enums;

/**
 * 商城订单生成后的业务流程参数（mal_order 的 bizflow）
 */
public enum MalBizflowParamEnum {

    /**
     * 生成采购订单后提交
     */
    ERP_PURORDER("erp_purorder"),

    /**
     * 商城订单提交并审核
     */
    MALORDER("malorder");

    private final String val;

    MalBizflowParamEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
