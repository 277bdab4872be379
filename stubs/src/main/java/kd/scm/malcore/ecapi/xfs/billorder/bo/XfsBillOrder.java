/*
 * Callers fill the returned list directly.
 */
package kd.scm.malcore.ecapi.xfs.billorder.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * Working replacement for the class of this name in the product's mall core module: an XFS
 * statement bill and its orders.
 */
public class XfsBillOrder {

    private final List<BillOrderInfo> billOrderList = new ArrayList<>();

    public List<BillOrderInfo> getBillOrderList() {
        return billOrderList;
    }
}
