/*
 * Gathers orderNo values from messages whose msgtype equals the code given at construction
 * (ORDER_STATE by default), and starts the SRM_XFS_ORDER_UPDATE service flow with them as a set.
 * Split, delivered and cancel handlers reuse this by passing their own codes. getOrders is shared,
 * so the delivered handler can read the same orders again.
 */
package kd.scm.mal.common.ecmessage.msg.xfs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

/**
 * 下单/退单状态变更：订单号交给订单更新流程
 */
public class XfsOrderStateMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(XfsOrderStateMessageHandler.class);

    /**
     * Fixed per instance; it decides which messages in a batch count.
     */
    private final String msgType;

    public XfsOrderStateMessageHandler() {
        this(XfsMsgTypeEnum.ORDER_STATE.getVal());
    }

    /**
     * 分单、配送、取消消息按同样方式处理，只是消息类型不同
     */
    protected XfsOrderStateMessageHandler(String msgType) {
        this.msgType = msgType;
    }

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        List<String> orders = getOrders(messageDyos);
        logger.info("@@@" + getClass().getSimpleName() + "的订单：" + orders);
        // With no usable orderNo, the whole batch, including messages of other types, gets one
        // more retry, and false is returned.
        if (orders.isEmpty()) {
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }
        // Duplicates collapse: two messages for orderNo A start the flow once with {A}.
        Set<String> orderSet = new HashSet<>(orders);
        EcMessageUtil.startServiceFlow("SRM_XFS_ORDER_UPDATE", orderSet);
        return true;
    }

    protected List<String> getOrders(DynamicObject[] messageDyos) {
        return getKeyList(messageDyos, msgType, "orderNo");
    }

}
