/*
 * Collects after-sale validation output: error messages in the order they were added, and the
 * entry ids that passed, grouped by mall order id.
 */
package kd.scm.mal.common.aftersale.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 售后申请校验结果：错误信息，以及通过校验的商城订单ID与其分录ID
 */
public class AfterSaleValidateInfo {

    private final List<String> errorInfos = new ArrayList<>();

    /**
     * LinkedHashMap keeps mall orders in first-added order; adding an id again replaces its entry
     * list.
     */
    private final Map<String, List<String>> malOrderIdEntryIds = new LinkedHashMap<>();

    public void addErrorInfo(String errorInfo) {
        errorInfos.add(errorInfo);
    }

    public void addMalOrderIdEntryIds(String malOrderId, List<String> entryIds) {
        malOrderIdEntryIds.put(malOrderId, entryIds);
    }

    /**
     * Both getters return the live collections, so callers see and can change the same lists.
     */
    public List<String> getErrorInfos() {
        return errorInfos;
    }

    public Map<String, List<String>> getMalOrderIdEntryIds() {
        return malOrderIdEntryIds;
    }
}
