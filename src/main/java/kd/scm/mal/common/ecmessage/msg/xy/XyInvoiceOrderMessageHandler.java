/*
 * Turns a batch of invoice-state messages from the platform into one call on the invoice service.
 * getInvoiceAuditMsg reads markId and state out of each message's JSON result, and doExcute hands
 * the resulting map to updateInvoiceStateByMessage. If no message carries a usable markId, the
 * batch's retry count is raised, false is returned and nothing is sent.
 */
package kd.scm.mal.common.ecmessage.msg.xy;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;

import net.sf.json.JSONObject;

/**
 * 处理Xy消息态发票状态流的业务类
 */
public class XyInvoiceOrderMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(XyInvoiceOrderMessageHandler.class);

    /**
      * 成功处理完后返回true
     */
    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        // 获取发票审批消息，按markId分组
        Map<String, Map<String, String>> paramMap = getInvoiceAuditMsg(messageDyos);
        logger.info("@@@XyInvoiceOrderMessageHandler成功开票审批状态处理结算单审批：" + paramMap);
        if (paramMap.isEmpty()) {
            //无可处理的消息, 增加重试次数
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }
        logger.info("@@@XyInvoiceOrderMessageHandler成功开票审批状态处理结算单审批结果处理");
        DispatchServiceHelper.invokeBizService("scm", "mal", "MalInvoiceMService",
                "updateInvoiceStateByMessage", new Object[]{paramMap});
        return true;
    }

    /**
     * Every message is read whatever its type, and one with a blank or missing markId is skipped.
     * The map is keyed by markId, so if two messages share markId A1 with states 1 then 2, only
     * the later entry, with status 2, survives.
     */
    private Map<String, Map<String, String>> getInvoiceAuditMsg(DynamicObject[] messageDyos) {
        Map<String, Map<String, String>> res = new HashMap<>(messageDyos.length);

        for (DynamicObject dyo : messageDyos) {
            String result = dyo.getString("result");
            JSONObject json = JSONObject.fromObject(result);
            String markId = json.optString("markId");
            String status = json.optString("state");
            if (!StringUtils.isBlank(markId)) {
                Map<String, String> valueMap = new HashMap<>();
                valueMap.put("source", EcPlatformEnum.ECPLATFORM_XY.getVal());
                valueMap.put("markId", markId);
                valueMap.put("status", status);
                res.put(markId, valueMap);
            }
        }
        return res;
    }
}
