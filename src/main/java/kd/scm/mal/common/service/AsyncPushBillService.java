/*
 * Steps for pushing a mall order into target bills asynchronously: assemble source data, adjust
 * the pushed target data, run the target operation with or without returned results, handle the
 * save result, and save attachment panel info. Only assemblePushBillData has a default.
 */
package kd.scm.mal.common.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 商城订单异步下推目标单据的服务
 */
public interface AsyncPushBillService {

    /**
     * 组装下推数据，默认取源单本身
     */
    default DynamicObjectCollection assemblePushBillData(String billPk, String srcEntityKey) {
        // The collection is typed from a fresh object of srcEntityKey so the loaded bill fits it;
        // when no bill has billPk, the collection comes back empty, not null.
        DynamicObjectCollection res = new DynamicObjectCollection(
                BusinessDataServiceHelper.newDynamicObject(srcEntityKey).getDynamicObjectType());
        DynamicObject srcBill = BusinessDataServiceHelper.loadSingle(billPk, srcEntityKey);
        if (srcBill != null) {
            res.add(srcBill);
        }
        return res;
    }

    void handleAfterPushBillData(List<DynamicObject> targetData);

    void doTargetBizOperation(String entityKey, List<DynamicObject> targetData, Long srcCreatorId);

    Object[] doTargetBizOperationWithRes(String entityKey, List<DynamicObject> targetData, Long srcCreatorId);

    void handleAfterSaveTargetData(OperationResult opResult, String tgtEntityKey, Long srcCreatorId);

    void saveBotpAttachmentPanelInfo(Object[] successIds, ConvertOperationResult result);
}
