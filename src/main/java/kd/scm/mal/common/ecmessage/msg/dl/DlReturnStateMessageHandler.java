/*
 * Reuses ZkhAfterOrderStateMessageHandler's handling unchanged and only supplies DL's RETURN_STATE
 * code as the message type to match.
 */
package kd.scm.mal.common.ecmessage.msg.dl;

import kd.scm.mal.common.ecmessage.enums.DlMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.zkh.ZkhAfterOrderStateMessageHandler;

/**
 * 售后单状态变更：按售后服务单号查出退货申请，更新服务进度
 */
public class DlReturnStateMessageHandler extends ZkhAfterOrderStateMessageHandler {

	public DlReturnStateMessageHandler() {
		super(DlMsgTypeEnum.RETURN_STATE.getVal());
	}

}
