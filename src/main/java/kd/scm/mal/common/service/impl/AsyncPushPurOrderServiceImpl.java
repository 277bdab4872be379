/*
 * Saves converted target bills and runs submit, or submit then audit, according to the
 * business-flow parameter, returning the saved IDs. One OperateOption is built with permission,
 * strict mode, workflow, validation and interaction flags and reused for every operation. Unlike
 * the pm variant, it keeps WF false for submit, leaves creator and modifier as the save set them,
 * and writes nothing back to mall orders. Attachment panel data from the conversion result is
 * persisted per target bill as pur_order attachments.
 */
package kd.scm.mal.common.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.AttachmentInfoPackage;
import kd.bos.entity.botp.runtime.AttachmentItemInfo;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.mal.common.enums.MalBizflowParamEnum;
import kd.scm.mal.common.service.AsyncPushBillService;
import kd.scm.mal.common.util.MalBizFowUtil;

/**
 * 	将商城订单保存为正向采购订单
 */
public class AsyncPushPurOrderServiceImpl implements AsyncPushBillService {
	
	/**
	 * Instance logger used only by the attachment step.
	 */
	Log logger = LogFactory.getLog(AsyncPushPurOrderServiceImpl.class);

    /**
     * 根据上下游参数组装目标单 DynamicObjectCollection 数据
     */
    @Override
    public DynamicObjectCollection assemblePushBillData(String billPk, String srcEntityKey) {
        // Delegates to the interface default mapping without change.
        return AsyncPushBillService.super.assemblePushBillData(billPk, srcEntityKey);
    }

    /**
     * Leaves the pushed target data unchanged before saving.
     */
    @Override
    public void handleAfterPushBillData(List<DynamicObject> targetData) {
    }

    /**
     * 保存目标单据后按业务流程参数执行提交、审核操作
     */
    @Override
    public void doTargetBizOperation(String entityKey, List<DynamicObject> targetData, Long srcCreatorId) {
    	this.doTargetBizOperationWithRes(entityKey, targetData, srcCreatorId);
    }
    /**
     * 保存目标单据后按业务流程参数执行提交、审核操作，返回保存成功的单据ID
     */
    @Override
    public Object[] doTargetBizOperationWithRes(String entityKey, List<DynamicObject> targetData, Long srcCreatorId) {
    	
    	OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(true)); // 忽略整个操作权限验证
        operateOption.setVariableValue("isStrict",String.valueOf(false)); // 非严格执行
        //wf设置为false,不走工作流
        operateOption.setVariableValue("WF", String.valueOf(false)); 
        // 忽略整个校验验证
        operateOption.setVariableValue("ignoreValidation", String.valueOf(true));
        // Set to true like the flags above; the option object, including WF false, is shared by
        // save, submit and audit.
        operateOption.setVariableValue("ignoreinteraction", String.valueOf(true));
        
        OperationResult saveResult = MalBizFowUtil.doSaveOperation(entityKey, targetData, operateOption);
        
        // This implementation's hook is empty, so the call has no effect here.
        this.handleAfterSaveTargetData(saveResult, entityKey, srcCreatorId);
        
        String bizflow = MalOrderUtil.getBizFlowParam();//商城订单生成后,走wf流程或者bos流程
        
        // Captured once from the save result. Both submit branches and the return value use this
        // same array.
        Object[] ids = saveResult.getSuccessPkIds().toArray();
        if (StringUtils.equalsIgnoreCase(bizflow, MalBizflowParamEnum.ERP_PURORDER.getVal())) {
        	// Submits with the WF false flag still set, unlike the pm variant, which removes it
        	// first.
        	MalBizFowUtil.doOperation(entityKey, "submit", ids,
                    operateOption, true, false);
        }
        
        
        if (StringUtils.equalsIgnoreCase(bizflow, MalBizflowParamEnum.MALORDER.getVal())) {
            OperationResult submitResult = MalBizFowUtil.doOperation(entityKey, "submit", ids,
                operateOption, true, false);
            // Only IDs that submitted successfully are audited. Bills that fail submit remain
            // saved but unaudited.
            MalBizFowUtil.doOperation(entityKey, "audit", submitResult.getSuccessPkIds().toArray(),
                	operateOption, true, false);
        }

        // Returns all successfully saved IDs even if submit or audit failed for some.
        return ids;
    }
    
    /**
     * Intentionally empty for this target: saved bills keep the creator and modifier the save
     * assigned.
     */
    @Override
    public void handleAfterSaveTargetData(OperationResult opResult, String tgtEntityKey, Long srcCreatorId) {
    }

    /**
     * For each bill PK in the conversion result's attachment map, this builds a package tagged app
     * "pur" and form "pur_order" and persists that bill's panel data. successIds is only logged.
     */
    @Override
    public void saveBotpAttachmentPanelInfo(Object[] successIds, ConvertOperationResult result) {
        
        logger.info("AsyncPushPurOrderServiceImpl.successIds:" + Arrays.toString(successIds));
        logger.info("AsyncPushPurOrderServiceImpl.billAttachmentPanelInfos:" + SerializationUtils.toJsonString(result.getBillAttachmentPanelInfos()));
        // 此Map的Key为单据的PK，Value为该单据的附件面板信息
        Map<Object, Map<String, List<AttachmentItemInfo>>> billAttachmentPanelInfos = result.getBillAttachmentPanelInfos();
        for (Map.Entry<Object, Map<String, List<AttachmentItemInfo>>> entry : billAttachmentPanelInfos.entrySet()) {
            Object id = entry.getKey();
            Map<String, List<AttachmentItemInfo>> billAttachmentPanelInfo = billAttachmentPanelInfos.get(id);
            AttachmentInfoPackage pkg = new AttachmentInfoPackage();
            pkg.setAppId("pur");// 附件面板中的应用id
            pkg.setFormId("pur_order"); //附件面板中的单据标识
            pkg.setPkId(id);
            pkg.setAttachmentInfo(billAttachmentPanelInfo);
            pkg.persist();
        }
    }
}
