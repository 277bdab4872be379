/*
 * Turns invoice-application approval-state messages into a map keyed by application number and
 * hands that map to the invoice service. doExcute first builds the map with getInvoiceAuditMsg; an
 * empty map sends the batch to addRetryTimes and returns false. A non-empty map is dispatched only
 * when the new e-commerce invoice check parameter is on, yet the method returns true either way.
 */
package kd.scm.mal.common.ecmessage.msg.xfs;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.malcore.util.MalSysParamUtil;

import net.sf.json.JSONObject;

/**
 * 开票申请审批状态消息处理
 */
public class XfsInvoiceStateMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(XfsInvoiceStateMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        // Keys are application numbers, and each value holds source, markId and status.
        Map<String, Map<String, String>> orderStatusMap = getInvoiceAuditMsg(messageDyos, XfsMsgTypeEnum.INVOICE.getVal());
        logger.info("@@@XfsInvoiceStateMessageHandler成功开票审批状态处理结算单审批：" + orderStatusMap);
        if (orderStatusMap.isEmpty()) {
            // Only this branch returns false; no usable message means the whole batch is retried.
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }
        
        logger.info("@@@XfsInvoiceStateMessageHandler成功开票审批状态处理结算单审批结果处理");

        // 仅在启用新版电商开票时更新开票状态
        if(MalSysParamUtil.enableNewEcCheckInvoice()
                ) {
                    DispatchServiceHelper.invokeBizService("scm", "mal", "MalInvoiceMService",
                            "updateInvoiceStateByMessage", new Object[] {orderStatusMap});
                }
        
        // True is returned even when the parameter is off and nothing is dispatched.
        return true;
    }
    
    private Map<String, Map<String, String>> getInvoiceAuditMsg(DynamicObject[] messageDyos, String msgType) {
        // The size is only an initial capacity; the result can hold fewer entries than there are
        // messages.
        Map<String, Map<String, String>> res = new HashMap<>(messageDyos.length);
        for (DynamicObject dyo : messageDyos) {
            String type = dyo.getString("msgtype");
            
            // Messages of any other msgtype are skipped silently.
            if (StringUtils.equals(type, msgType)) {
                String result = dyo.getString("result");
                // json-lib optString yields an empty string for an absent key, so a message
                // without state still gets an entry with status "".
                JSONObject json = JSONObject.fromObject(result);
                // chnApplyNo - 申请单编号
                String markId =json.optString("chnApplyNo");
                String status = json.optString("state");
                // A blank application number drops the message; if every message is dropped,
                // doExcute sees an empty map and retries.
                if (!StringUtils.isBlank(markId)) {
                    Map<String, String> valueMap = new HashMap<>();
                    valueMap.put("source", EcPlatformEnum.ECPLATFORM_XFS.getVal());
                    valueMap.put("markId", markId);
                    valueMap.put("status", status);
                    // Later messages with the same number overwrite earlier ones: states X then Y
                    // for A1 leave only Y.
                    res.put(markId, valueMap);
                }
            }
        }
        return res;
    }
}
