/*
 * Saves converted target bills, then runs follow-up operations chosen by a business-flow
 * parameter. doTargetBizOperationWithRes builds one OperateOption and reuses it for save, submit
 * and audit. After the save, handleAfterSaveTargetData sets creator and modifier to the source
 * creator, before any submit runs. In the ERP purchase-order flow, saved bills are submitted and
 * the linked mall order entries receive the purchase order number. In the mall-order flow, saved
 * bills are submitted and the submitted ones are audited. Attachment panel data from the
 * conversion result is persisted per target bill as pm_purorderbill attachments.
 */
package kd.scm.mal.common.service.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.botp.runtime.AttachmentInfoPackage;
import kd.bos.entity.botp.runtime.AttachmentItemInfo;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.mal.common.enums.MalBizflowParamEnum;
import kd.scm.mal.common.service.AsyncPushBillService;
import kd.scm.mal.common.util.MalBizFowUtil;

/**
 * 将商城订单保存为采购订单
 *
 */
public class AsyncPushPmOrderServiceImpl implements AsyncPushBillService {
	
	/**
	 * Instance logger used by the ownership rewrite and attachment steps for progress and error
	 * output.
	 */
	Log logger = LogFactory.getLog(AsyncPushPmOrderServiceImpl.class);
	/**
     * 根据上下游参数组装目标单 DynamicObjectCollection 数据
     */
    @Override
    public DynamicObjectCollection assemblePushBillData(String billPk, String srcEntityKey) {
        // Delegates entirely to the interface default, so assembly follows the shared
        // upstream/downstream mapping rules.
        return AsyncPushBillService.super.assemblePushBillData(billPk, srcEntityKey);
    }

    /**
     * Leaves the pushed target data unchanged before it is saved.
     */
    @Override
    public void handleAfterPushBillData(List<DynamicObject> targetData) {
    }

    /**
     * 保存目标单据后按业务流程参数执行提交、审核操作
     */
	@Override
    public void doTargetBizOperation(String entityKey, List<DynamicObject> targetData, Long srcCreatorId) {
    	// Runs the same flow and discards the returned IDs.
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
        // Set to true like the flags above; this one option object is reused for the save and for
        // every later submit or audit.
        operateOption.setVariableValue("ignoreinteraction", String.valueOf(true));

        OperationResult saveResult = MalBizFowUtil.doSaveOperation(entityKey, targetData, operateOption);

        // The creator and modifier are rewritten right after the save and before submit or audit.
        // Any save failure in that step throws, so no submit or audit runs on records that were
        // not reassigned.
        this.handleAfterSaveTargetData(saveResult, entityKey, srcCreatorId);

        String bizflow = MalOrderUtil.getBizFlowParam();//商城订单生成后,走wf流程或者bos流程
        
        if (StringUtils.equalsIgnoreCase(bizflow, MalBizflowParamEnum.ERP_PURORDER.getVal())) {
        	// Removing WF means this submit no longer carries the forced no-workflow flag that the
        	// save used. The MALORDER branch below keeps the flag.
        	operateOption.removeVariable("WF");
        	MalBizFowUtil.doOperation(entityKey, "submit", saveResult.getSuccessPkIds().toArray(),
                    operateOption, true, true);
        	//根据采购订单更新被代下单的商城订单
        	writeMalOrderByPm(saveResult.getSuccessPkIds());
        }
        
        // Submit and audit are chained: only IDs that submit reports as successful are passed to
        // audit, so a bill whose submit fails stays saved but is not audited.
        if (StringUtils.equalsIgnoreCase(bizflow, MalBizflowParamEnum.MALORDER.getVal())) {
            OperationResult submitResult = MalBizFowUtil.doOperation(entityKey, "submit", saveResult.getSuccessPkIds().toArray(),
                operateOption, true, true);
            MalBizFowUtil.doOperation(entityKey, "audit", submitResult.getSuccessPkIds().toArray(),
                	operateOption, true, true);
        }
        
        
        // Returns the IDs that saved successfully, whatever happened in submit or audit.
        return saveResult.getSuccessPkIds().toArray();
    }
    
    /**
     * 根据采购订单更新被代下单的商城订单
     * @param successPkIds 采购订单ID
     */
    private void  writeMalOrderByPm(List<Object> successPkIds){
    	 // Parses each non-empty ID through its string form into a Long. A non-numeric ID would
    	 // throw NumberFormatException here.
    	 Set<Long> pmOrderIds =  new HashSet<>(16);
    	 for(Object objId : successPkIds){
    		 if (!ObjectUtils.isEmpty(objId)) {
    			 pmOrderIds.add(Long.parseLong(String.valueOf(objId)));
			 }
    	 }
    	 
    	 QFilter qFilter = new QFilter("id", "in", pmOrderIds);
    	 // One result row per purchase order entry, giving the source mall order ID, the source
    	 // mall order entry ID and the purchase order number.
    	 String pmOrderSel = "billentry.soubillid soubillid,billentry.soubillentryid soubillentryid,billno";
    	 DynamicObjectCollection pmPurOrderBills = QueryServiceHelper.query("pm_purorderbill",
         		pmOrderSel, qFilter.toArray());
    	 Map<Long,String> pmBillNoMap = new HashMap<Long,String>();
		 // Overwritten on every row, so after the loop it holds the source mall order ID of the
		 // last row read. Only that one mall order is updated below.
		 long malorderbillId =0L;
    	 for(DynamicObject bill: pmPurOrderBills){
    		 malorderbillId = bill.getLong("soubillid");
    		 long soubillentryid = bill.getLong("soubillentryid");
    		 // Keyed by source entry ID. For example, entries linked to mall entries 11 and 12 of
    		 // bill PO-1 give {11: PO-1, 12: PO-1}.
    		 pmBillNoMap.put(soubillentryid, bill.getString("billno"));
    	 }
    	 // Zero means no rows came back or the last row had no source mall order, and nothing is
    	 // written.
    	 if(malorderbillId != 0L){
	    	 qFilter = new QFilter("id", "=", malorderbillId);
	    	 String selectors = "billno,entryentity.id,entryentity.erpbillnumber,entryentity.erpbillstatus";
	    	 DynamicObject[] orders = BusinessDataServiceHelper.load("mal_order", selectors, qFilter.toArray());
	    	 for(DynamicObject order : orders){
	    		 DynamicObjectCollection entrys = order.getDynamicObjectCollection("entryentity");
	    		 for(DynamicObject row: entrys){
	    			 long entryId = row.getLong("id");
	    			 // Only entries found in the map are changed. In the example above, entries 11
	    			 // and 12 get PO-1 and status "B", and entry 13 is left as loaded.
	    			 if(null != pmBillNoMap.get(entryId)){
	    				 row.set("erpbillnumber", pmBillNoMap.get(entryId));
	    				 row.set("erpbillstatus", "B"); 
	    			 }
	    		 }
	    	 }
	    	 // The save is skipped when the mall order was not found.
	    	 if(orders.length > 0){
	    		 SaveServiceHelper.save(orders);
	    	 }
    	 }
    }
    
    /**
     * Reassigns each successfully saved target bill to the source creator. Both the *_id field and
     * the loaded bos_user object are set for creator and modifier. The save runs inside a required
     * transaction. Any exception is logged with its message and stack trace, then rethrown as
     * KDBizException carrying the stack trace, which aborts the caller before submit.
     */
    @Override
    public void handleAfterSaveTargetData(OperationResult opResult, String tgtEntityKey, Long srcCreatorId) {
    	logger.info("@@@AsyncPushPmOrderServiceImpl.srcCreatorId为："+srcCreatorId);
    	QFilter filter=new QFilter("id","in",opResult.getSuccessPkIds().toArray(new Long[]{}));
        DynamicObject user=BusinessDataServiceHelper.loadSingle(srcCreatorId, "bos_user");
        String selectFields="id,creator,modifier";
        DynamicObject[] dynamicObjects=BusinessDataServiceHelper.load(tgtEntityKey, selectFields,  new QFilter[]{filter});
        for(DynamicObject dyo:dynamicObjects){
            dyo.set("creator_id", srcCreatorId);
            dyo.set("creator", user);
            dyo.set("modifier_id", srcCreatorId);
            dyo.set("modifier", user);
        }
        try (TXHandle h = TX.required()) {
        	 SaveServiceHelper.save(dynamicObjects);
        } catch (Exception e) {
        	logger.error("@@@AsyncPushPmOrderServiceImpl.保存pmOrder异常："+e.getMessage());
        	logger.error("@@@AsyncPushPmOrderServiceImpl.保存pmOrder异常,堆栈信息："+ExceptionUtil.getStackTrace(e));
        	throw new KDBizException(new ErrorCode("handle target err", ResManager.loadKDString("处理目标单异常。", "AsyncPushPmOrderServiceImpl_0", "scm-mal-common", new Object[0])),new Object[] { ExceptionUtil.getStackTrace(e) });
        }
    }

    /**
     * For each bill PK in the conversion result, this wraps that bill's attachment panel map in a
     * package tagged with app "pm" and form "pm_purorderbill" and persists it. successIds is only
     * logged.
     */
    @Override
    public void saveBotpAttachmentPanelInfo(Object[] successIds, ConvertOperationResult result) {
        
        logger.info("AsyncPushPmOrderServiceImpl.successIds:" + Arrays.toString(successIds));
        logger.info("AsyncPushPmOrderServiceImpl.billAttachmentPanelInfos:" + SerializationUtils.toJsonString(result.getBillAttachmentPanelInfos()));
        Map<Object, Map<String, List<AttachmentItemInfo>>> billAttachmentPanelInfos = result.getBillAttachmentPanelInfos();
        for (Map.Entry<Object, Map<String, List<AttachmentItemInfo>>> entry : billAttachmentPanelInfos.entrySet()) {
            Object id = entry.getKey();
            Map<String, List<AttachmentItemInfo>> billAttachmentPanelInfo = billAttachmentPanelInfos.get(id);
            AttachmentInfoPackage pkg = new AttachmentInfoPackage();
            pkg.setAppId("pm");//附件面板中的应用id
            pkg.setFormId("pm_purorderbill"); //附件面板中的单据标识
            pkg.setPkId(id);
            pkg.setAttachmentInfo(billAttachmentPanelInfo);
            pkg.persist();
        }
    }

}
