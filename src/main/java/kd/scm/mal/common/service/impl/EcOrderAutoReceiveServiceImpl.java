/*
 * Builds one pur_receipt per purchase order, copying org, creator and business type and taking
 * only material entries whose id is in completeIds. It then saves all receipts, submits the saved
 * ones and audits the submitted ones with MalBizFowUtil's default options. Each step acts only on
 * the previous step's successful ids, so a receipt that fails to save is never submitted or
 * audited.
 */
package kd.scm.mal.common.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.mal.common.service.EcOrderAutoReceiveService;
import kd.scm.mal.common.util.MalBizFowUtil;

/**
 * 根据采购订单自动生成收货单，保存后提交、审核
 */
public class EcOrderAutoReceiveServiceImpl implements EcOrderAutoReceiveService {

    private static final String PUR_RECEIPT = "pur_receipt";

    @Override
    public void autoReceive(DynamicObject[] purOrders, Set<String> completeIds) {
        // Sized for one receipt per order; an order with no matching entries adds no receipt.
        List<DynamicObject> receipts = new ArrayList<>(purOrders.length);
        for (DynamicObject purOrder : purOrders) {
            DynamicObject receipt = BusinessDataServiceHelper.newDynamicObject(PUR_RECEIPT);
            receipt.set("org", purOrder.get("org"));
            receipt.set("creator", purOrder.get("creator"));
            receipt.set("businesstype", purOrder.get("businesstype"));
            // Business time is the current time at creation, not the purchase order's date.
            receipt.set("biztime", TimeServiceHelper.now());
            DynamicObjectCollection receiptEntries = receipt.getDynamicObjectCollection("billentry");
            // 只收已妥投且未全部收货的采购订单分录
            for (DynamicObject purEntry : purOrder.getDynamicObjectCollection("materialentry")) {
                // Entry ids are compared as strings: an entry with id 123 matches only "123" in
                // completeIds.
                if (completeIds.contains(purEntry.getString("id"))) {
                    DynamicObject receiptEntry = new DynamicObject(receiptEntries.getDynamicObjectType());
                    receiptEntry.set("srcbillid", purOrder.get("id"));
                    receiptEntry.set("srcentryid", purEntry.get("id"));
                    receiptEntry.set("pobillid", purEntry.get("pobillid"));
                    receiptEntry.set("poentryid", purEntry.get("poentryid"));
                    // Quantity is the purchase entry's full qty, not what remains to be received.
                    receiptEntry.set("qty", purEntry.get("qty"));
                    receiptEntry.set("unit", purEntry.get("unit"));
                    receiptEntry.set("basicunit", purEntry.get("basicunit"));
                    receiptEntry.set("purtype", purEntry.get("purtype"));
                    receiptEntry.set("rcvorg", purEntry.get("entryrcvorg"));
                    receiptEntry.set("jdorder", purEntry.get("jdorder"));
                    receiptEntries.add(receiptEntry);
                }
            }
            if (!receiptEntries.isEmpty()) {
                receipts.add(receipt);
            }
        }
        // When nothing matched, no save, submit or audit runs.
        if (receipts.isEmpty()) {
            return;
        }
        OperateOption option = MalBizFowUtil.createDefaultOpiton();
        OperationResult saveResult = MalBizFowUtil.doSaveOperation(PUR_RECEIPT, receipts, option);
        // If no receipt saved, submit gets an empty id array, and audit then gets whatever submit
        // reports as successful.
        OperationResult submitResult = MalBizFowUtil.doOperation(PUR_RECEIPT, "submit",
                saveResult.getSuccessPkIds().toArray(), option, true, true);
        MalBizFowUtil.doOperation(PUR_RECEIPT, "audit", submitResult.getSuccessPkIds().toArray(), option, true, true);
    }
}
