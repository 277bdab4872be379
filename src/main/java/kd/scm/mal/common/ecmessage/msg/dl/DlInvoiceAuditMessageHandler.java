/*
 * Converts DL invoice messages of the INVOICE type into status updates keyed by balanceId and
 * passes them in one call to the updateInvoiceStateByMessage method of MalInvoiceMService. Each
 * entry holds source, markId and status, with status taken from the stype field. Unlike the CG
 * variant, it carries no msg entry. An empty result sends the batch to addRetryTimes, and false is
 * returned.
 */
package kd.scm.mal.common.ecmessage.msg.dl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.enums.DlMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;

import net.sf.json.JSONObject;

public class DlInvoiceAuditMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(DlInvoiceAuditMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        Map<String, Map<String, String>> paramMap = this.getInvoiceAuditMsg(messageDyos, DlMsgTypeEnum.INVOICE.getVal());
        logger.info("@@@DlInvoiceAuditMessageHandler成功开票审批状态处理结算单审批：" + paramMap);
        // The map is empty when no message matched the type or every matching one had a blank
        // balanceId.
        if(paramMap.isEmpty()){
            this.addRetryTimes(messageDyos,this.getClass().getName());
            return false;
        }else{
            logger.info("@@@DlInvoiceAuditMessageHandler成功开票审批状态处理结算单审批结果处理");
            DispatchServiceHelper.invokeBizService("scm", "mal", "MalInvoiceMService", "updateInvoiceStateByMessage", new Object[]{paramMap});
        }

        return true;
    }

    private Map<String, Map<String, String>> getInvoiceAuditMsg(DynamicObject[] messageDyos, String msgType) {
        Map<String, Map<String, String>> res = new HashMap<>(messageDyos.length);
        for (DynamicObject dyo : messageDyos) {
            String type = dyo.getString("msgtype");
            if (StringUtils.equals(type, msgType)) {
                String result = dyo.getString("result");
                JSONObject json = JSONObject.fromObject(result);
                // optString returns an empty string for absent keys. A message without balanceId
                // is therefore dropped, and one without stype gets an empty status.
                String markId = json.optString("balanceId");
                String status = json.optString("stype");
                if (!StringUtils.isBlank(markId)) {
                    Map<String, String> valueMap = new HashMap<>();
                    valueMap.put("source", EcPlatformEnum.ECPLATFORM_DL.getVal());
                    valueMap.put("markId", markId);
                    valueMap.put("status", status);
                    // A repeated balanceId keeps only the last message's values.
                    res.put(markId, valueMap);
                }
            }
        }
        return res;
    }
}
