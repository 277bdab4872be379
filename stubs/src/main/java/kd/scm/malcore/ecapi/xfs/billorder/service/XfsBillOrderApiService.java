/*
 * A missing billOrderList gives an empty bill; an entry without orderNo makes getString throw
 * JSONException.
 */
package kd.scm.malcore.ecapi.xfs.billorder.service;

import java.util.HashMap;
import java.util.Map;

import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.malcore.ecapi.xfs.billorder.bo.BillOrderInfo;
import kd.scm.malcore.ecapi.xfs.billorder.bo.XfsBillOrder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Working replacement for the class of this name in the product's mall core module: reads an XFS
 * statement bill through API SRM_XFS_BILLORDER_queryBillOrder, whose answer is JSON
 * {"billOrderList": [{"orderNo": ...}, ...]}.
 */
public class XfsBillOrderApiService {

    public XfsBillOrder queryBillOrder(String billNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("billNo", billNo);
        JSONObject answer = JSONObject.fromObject(ApiAccessor.invoke("SRM_XFS_BILLORDER_queryBillOrder", params));
        XfsBillOrder billOrder = new XfsBillOrder();
        JSONArray orders = answer.optJSONArray("billOrderList");
        for (int i = 0; orders != null && i < orders.size(); i++) {
            BillOrderInfo order = new BillOrderInfo();
            order.setOrderNo(orders.getJSONObject(i).getString("orderNo"));
            billOrder.getBillOrderList().add(order);
        }
        return billOrder;
    }
}
