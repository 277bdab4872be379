/*
 * Reuses ZkhAfterOrderStateMessageHandler's handling unchanged and only supplies XFS's
 * RETURN_STATE code as the message type to match.
 */
package kd.scm.mal.common.ecmessage.msg.xfs;

import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.zkh.ZkhAfterOrderStateMessageHandler;

/**
 * 售后单状态变更：按售后服务单号查出退货申请，更新服务进度
 */
public class XfsAfterOrderStateMessageHandler extends ZkhAfterOrderStateMessageHandler {

    public XfsAfterOrderStateMessageHandler() {
        super(XfsMsgTypeEnum.RETURN_STATE.getVal());
    }

}
