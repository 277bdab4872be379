/*
 * Handles JD invoice-audit messages. It reads each message's JSON result and builds a map keyed by
 * markId that holds the message's systype as source, plus markId and state as status. It then
 * passes the whole map in one call to the mal business service
 * MalInvoiceMService.updateInvoiceStateByMessage. If no message yields a markId, it adds to the
 * retry count instead and returns false.
 */
package kd.scm.mal.common.ecmessage.msg.jd;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;

import net.sf.json.JSONObject;

/**
 * 京东 开票单审批
 */
public class JdInvoiceOrderMessageHandler extends AbstractMessageHandler {
	private static final Log logger = LogFactory.getLog(JdInvoiceOrderMessageHandler.class);

	@Override
	public boolean doExcute(DynamicObject[] messageDyos) {
	    // 按markId汇总消息中的来源、markId和审批状态
		Map<String, Map<String, String>> paramMap = getInvoiceAuditMsg(messageDyos);
		logger.info("@@@JdInvoiceOrderMessageHandler成功开票审批状态处理结算单审批：" + paramMap);
		// An empty map means the array was empty or no message carried a non-blank markId, so
		// nothing is dispatched and the batch stays retryable.
		if (paramMap.isEmpty()) {
			addRetryTimes(messageDyos, this.getClass().getName());
			return false;
		}
		// 开票审批状态处理
		logger.info("@@@JdInvoiceOrderMessageHandler成功开票审批状态处理结算单审批结果处理");
		DispatchServiceHelper.invokeBizService("scm", "mal", "MalInvoiceMService", "updateInvoiceStateByMessage",
				new Object[] { paramMap });
		return true;
	}

	 /**
     * 获取pbd_apimessage表result字段的：source、markId、status
     * @param messageDyos   消息api数据
     * @return  Map[Map[key--> source\markId\status]]
     */
    private Map<String, Map<String, String>> getInvoiceAuditMsg(DynamicObject[] messageDyos) {

        Map<String, Map<String, String>> res = new HashMap<>(messageDyos.length);
        for(DynamicObject dyo : messageDyos){

            String result = dyo.getString("result");
            JSONObject json = JSONObject.fromObject(result);
            String markId = json.optString("markId");
            String status = json.optString("state");
            // Messages without a markId are skipped silently and do not by themselves trigger a
            // retry.
            if(StringUtils.isBlank(markId)){
                continue;
            }
            Map<String, String> valueMap = new HashMap<>();
            valueMap.put("source", dyo.getString("systype"));
            valueMap.put("markId", markId);
            valueMap.put("status", status);
            // Keying by markId means that when two messages share a markId, the later one in array
            // order replaces the earlier, so only its status is sent.
            res.put(markId, valueMap);
        }
        return res;
    }
}
