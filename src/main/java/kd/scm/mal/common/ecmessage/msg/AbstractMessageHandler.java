/*
 * Base for message handlers. Subclasses filter a batch of pbd_apimessage objects by msgtype and
 * pull fields out of each result JSON with getKeyList or getKeyMap. When nothing usable is found,
 * they call addRetryTimes, which raises every message's retry count and saves the batch.
 * getEcOrderAutoReceiveService supplies the receipt service to delivery handlers and can be
 * overridden.
 */
package kd.scm.mal.common.ecmessage.msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.common.service.EcOrderAutoReceiveService;
import kd.scm.mal.common.service.impl.EcOrderAutoReceiveServiceImpl;

import net.sf.json.JSONObject;

/**
 * 电商消息处理器基类：从消息的 result 中取值，处理失败时增加重试次数
 */
public abstract class AbstractMessageHandler implements MessageHadler {

    private static final Log logger = LogFactory.getLog(AbstractMessageHandler.class);

    /**
     * 取指定消息类型的 result 中 key 的值，空值跳过
     */
    protected List<String> getKeyList(DynamicObject[] messageDyos, String msgType, String key) {
        // Messages of other types are skipped, and optString gives an empty string for a missing
        // key, so such messages add nothing. Duplicates are kept: two messages with orderNo A give
        // [A, A].
        List<String> res = new ArrayList<>(messageDyos.length);
        for (DynamicObject dyo : messageDyos) {
            if (StringUtils.equals(dyo.getString("msgtype"), msgType)) {
                String value = JSONObject.fromObject(dyo.getString("result")).optString(key);
                if (!StringUtils.isBlank(value)) {
                    res.add(value);
                }
            }
        }
        return res;
    }

    /**
     * 取指定消息类型的 result 中 keyField 到 valueField 的映射，空键跳过，后到的消息覆盖先到的
     */
    protected Map<String, String> getKeyMap(DynamicObject[] messageDyos, String msgType, String keyField, String valueField) {
        // A missing value field maps its key to an empty string. A later message overwrites an
        // earlier one with the same key: {k:A,v:1} followed by {k:A,v:2} leaves A mapped to 2.
        Map<String, String> res = new HashMap<>(messageDyos.length);
        for (DynamicObject dyo : messageDyos) {
            if (StringUtils.equals(dyo.getString("msgtype"), msgType)) {
                JSONObject json = JSONObject.fromObject(dyo.getString("result"));
                String key = json.optString(keyField);
                if (!StringUtils.isBlank(key)) {
                    res.put(key, json.optString(valueField));
                }
            }
        }
        return res;
    }

    /**
     * 消息无法处理时，重试次数加1并保存
     */
    protected void addRetryTimes(DynamicObject[] messageDyos, String handlerName) {
        // Every message in the batch is incremented, including ones of other types, and all are
        // saved in one call.
        logger.info("@@@" + handlerName + "无可处理的消息，增加重试次数");
        for (DynamicObject dyo : messageDyos) {
            dyo.set("retrytimes", dyo.getInt("retrytimes") + 1);
        }
        SaveServiceHelper.save(messageDyos);
    }

    /**
     * 获取根据采购订单自动生成收货单的服务
     */
    protected EcOrderAutoReceiveService getEcOrderAutoReceiveService(DynamicObject[] purOrders) {
        // purOrders is not used here; a subclass can override this to pick a service by the
        // orders.
        return new EcOrderAutoReceiveServiceImpl();
    }
}
