/*
 * Holds only an order number.
 */
package kd.scm.malcore.ecapi.xfs.billorder.bo;

/**
 * Working replacement for the class of this name in the product's mall core module: one order of
 * an XFS statement bill.
 */
public class BillOrderInfo {

    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
