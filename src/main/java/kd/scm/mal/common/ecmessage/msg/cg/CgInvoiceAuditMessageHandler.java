/*
 * Converts CG invoice audit messages into per-bill status updates and passes them in one call to
 * the updateInvoiceStateByMessage method of MalInvoiceMService. getInvoiceAuditMsg keeps only
 * messages whose msgtype matches, reads billNo, auditStatus and auditComment from the JSON result,
 * and keys each entry by billNo. An empty result sends the batch to addRetryTimes and returns
 * false; otherwise true is returned.
 */
package kd.scm.mal.common.ecmessage.msg.cg;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.enums.CgMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;

import net.sf.json.JSONObject;

public class CgInvoiceAuditMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(CgInvoiceAuditMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        Map<String, Map<String, String>> paramMap = this.getInvoiceAuditMsg(messageDyos, CgMsgTypeEnum.INVOICE_AUDIT.getVal());
        logger.info("@@@CgInvoiceAuditMessageHandler结算单审批：" + paramMap);
        // Empty means no message had both the matching type and a non-blank billNo, and the whole
        // batch then goes to addRetryTimes under this class name.
        if(paramMap.isEmpty()){
            this.addRetryTimes(messageDyos,this.getClass().getName());
            return false;
        }else{
            logger.info("@@@CgInvoiceAuditMessageHandler结算单审批结果处理");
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
                // optString gives an empty string for a missing key, so a message without billNo
                // is skipped below instead of throwing.
                String markId = json.optString("billNo");
                String status = json.optString("auditStatus");

                String msg = json.optString("auditComment");
                if (!StringUtils.isBlank(markId)) {
                    Map<String, String> valueMap = new HashMap<>();
                    valueMap.put("source", EcPlatformEnum.ECPLATFORM_CG.getVal());
                    valueMap.put("markId", markId);
                    valueMap.put("status", status);
                    valueMap.put("msg", msg);
                    // Keyed by billNo, so a later message with the same billNo replaces the
                    // earlier one's values.
                    res.put(markId, valueMap);
                }
            }
        }
        return res;
    }

}
