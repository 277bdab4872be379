/*
 * Adds no behaviour of its own: it is its parent handler, constructed with the ORDER_SPLIT message
 * type value.
 */
package kd.scm.mal.common.ecmessage.msg.xfs;

import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;

/**
 * 订单分单：订单号交给订单更新流程
 */
public class XfsSplitOrderMessageHandler extends XfsOrderStateMessageHandler {

    public XfsSplitOrderMessageHandler() {
        super(XfsMsgTypeEnum.ORDER_SPLIT.getVal());
    }

}
