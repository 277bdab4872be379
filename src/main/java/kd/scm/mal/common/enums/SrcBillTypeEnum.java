/*
 * Lists the source bill types a mall document can come from, pairing each stored code with a
 * display name loaded from the scm-mal-common resources when the enum class initializes; fromVal
 * maps a stored code back to its constant, with UNKNOW as the fallback.
 */
package kd.scm.mal.common.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkDeprecated;

public enum SrcBillTypeEnum {
    PM_PURAPPLYBILL(SrcBillTypeEnum.getPurApplyBill(), "pm_purapplybill"),
    PUR_REQUISITION(SrcBillTypeEnum.getXkPurRequisition(), "PUR_Requisition"),
    UNKNOW(getMsgUnknow(), "0");

    private static String getXkPurRequisition() {
        return ResManager.loadKDString("星空采购申请单", "SrcBillTypeEnum_2", "scm-mal-common");
    }

    private static String getMsgUnknow() {
        return ResManager.loadKDString("未知", "SrcBillTypeEnum_1","scm-mal-common");
    }

    private static String getPurApplyBill() {
		return ResManager.loadKDString("采购申请单", "SrcBillTypeEnum_0", "scm-mal-common");
	}

    /**
     * Matches val exactly and case-sensitively against each code, so "PUR_Requisition" gives
     * PUR_REQUISITION but "pur_requisition" gives UNKNOW; val must not be null because equals is
     * called on it.
     */
    @SdkDeprecated
    public static SrcBillTypeEnum fromVal(String val) {
        for (SrcBillTypeEnum type : SrcBillTypeEnum.values()) {
            if (val.equals(type.getVal())) {
                return type;
            }
        }
        return UNKNOW;
    }

    SrcBillTypeEnum(String name, String val) {
        this.name = name;
        this.val = val;
    }

    @SdkDeprecated
    public String getName() {
        return name;
    }

    public String getVal() {
        return val;
    }

    private final String name;
    private final String val;
}
