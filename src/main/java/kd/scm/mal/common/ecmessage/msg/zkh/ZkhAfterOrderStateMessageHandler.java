/*
 * Handles after-sale state messages. It collects the service ids from messages of its configured
 * type, finds the mal_returnreq records whose after-sale entries reference those service bills,
 * and runs the updatesrvschedule operation on them. The message type is fixed per instance at
 * construction, so a subclass can reuse the same flow with another type. An empty id set raises
 * the batch's retry count and returns false.
 */
package kd.scm.mal.common.ecmessage.msg.zkh;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.mal.common.ecmessage.enums.ZkhMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.util.MalBizFowUtil;

/**
 * 处理Zkh消息态售后状态流的业务类
 *
 */
public class ZkhAfterOrderStateMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(ZkhAfterOrderStateMessageHandler.class);

    /**
     * Message type passed to getKeyMap; it is set once by a constructor and never changed.
     */
    private final String msgType;

    public ZkhAfterOrderStateMessageHandler() {
        this(ZkhMsgTypeEnum.RETURN_STATE.getVal());
    }

    /**
     * 其他平台的售后状态消息按同样方式处理，只是消息类型不同
     */
    protected ZkhAfterOrderStateMessageHandler(String msgType) {
        this.msgType = msgType;
    }

    /**
     * 成功处理完后返回true
     */
    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        // 获取售后服务单号及其状态
        Map<String, String> orderIdStatusMap = getKeyMap(messageDyos, msgType, "serviceId", "state");
        // Its keys are the service ids of the after-sale state messages; its state values are not
        // used afterwards.
        List<String> afterOrderList = new ArrayList<>(orderIdStatusMap.keySet());
        logger.info("@@@" + getClass().getSimpleName() + "处理售后状态：" + afterOrderList);
        if (afterOrderList.isEmpty()) {
            //无可处理的消息, 增加重试次数
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }
        Set<String> serviceIdSet = new HashSet<>(afterOrderList);
        // 按售后服务单号查出退货申请, 更新服务进度
        QFilter filter = new QFilter("aftersaleentry.afservicebill.number", "in", serviceIdSet);
        // The ids are matched against aftersaleentry.afservicebill.number, so a service id with no
        // matching return request adds no key to the operation.
        List<Object> returnReqIds = QueryServiceHelper.queryPrimaryKeys("mal_returnreq", new QFilter[]{filter}, null, messageDyos.length);
        OperationServiceHelper.executeOperate("updatesrvschedule", "mal_returnreq", returnReqIds.toArray(), MalBizFowUtil.createDefaultOpiton());

        return true;
    }

}
