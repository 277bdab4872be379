/*
 * Runs the same orderNo to SRM_XFS_ORDER_UPDATE handling as XfsOrderStateMessageHandler, matched
 * on the ORDER_CANCELED code.
 */
package kd.scm.mal.common.ecmessage.msg.xfs;

import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;

/**
 * 订单取消：订单号交给订单更新流程
 */
public class XfsCancelOrderMessageHandler extends XfsOrderStateMessageHandler {

    public XfsCancelOrderMessageHandler() {
        super(XfsMsgTypeEnum.ORDER_CANCELED.getVal());
    }

}
