/*
 * Collects invoice audit messages of type 7 from a batch and passes them, keyed by markId, to the
 * invoice service's updateInvoiceStateByMessage in a single call. Messages of other types are
 * ignored rather than rejected. If no type-7 message has a markId, the batch's retry count is
 * raised, false is returned and the service is not called.
 */
package kd.scm.mal.common.ecmessage.msg.zkh;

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
 * 处理Zkh消息态发票状态流的业务类
 */
public class ZkhInvoiceAuditMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(ZkhInvoiceAuditMessageHandler.class);

    /**
     * 成功处理完后返回true
     */
    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        // 获取发票审批消息，按markId分组
        Map<String, Map<String, String>> paramMap = getInvoiceAuditMsg(messageDyos, "7");
        logger.info("@@@ZkhInvoiceAuditMessageHandler成功开票审批状态处理结算单审批：" + paramMap);
        if (paramMap.isEmpty()) {
            //无可处理的消息, 增加重试次数
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }
        logger.info("@@@ZkhInvoiceAuditMessageHandler成功开票审批状态处理结算单审批结果处理");
        DispatchServiceHelper.invokeBizService("scm", "mal", "MalInvoiceMService",
                "updateInvoiceStateByMessage", new Object[]{paramMap});
        return true;
    }

    /**
     * The type check runs before the JSON is parsed, so results of other message types are never
     * parsed. Each kept entry holds source, markId and status. A missing state reads as an empty
     * string through optString, and when two messages share a markId only the later one is kept.
     */
    private Map<String, Map<String, String>> getInvoiceAuditMsg(DynamicObject[] messageDyos, String msgType) {
        Map<String, Map<String, String>> res = new HashMap<>(messageDyos.length);

        for (DynamicObject dyo : messageDyos) {
            String type = dyo.getString("msgtype");
            if (StringUtils.equals(type, msgType)) {
                String result = dyo.getString("result");
                JSONObject json = JSONObject.fromObject(result);
                String markId = json.optString("markId");
                String status = json.optString("state");
                if (!StringUtils.isBlank(markId)) {
                    Map<String, String> valueMap = new HashMap<>();
                    valueMap.put("source", EcPlatformEnum.ECPLATFORM_ZKH.getVal());
                    valueMap.put("markId", markId);
                    valueMap.put("status", status);
                    res.put(markId, valueMap);
                }
            }
        }
        return res;
    }
}
