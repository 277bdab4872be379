/*
 * Reads pxOrderId from each ORDER_CANCELED message and has DlApiParser.updateDlOrderState set all
 * those orders to state 5. A batch without a usable order id gets its retry counts raised and
 * returns false.
 */
package kd.scm.mal.common.ecmessage.msg.dl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.apiconnector.api.parser.DlApiParser;
import kd.scm.mal.common.ecmessage.enums.DlMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;

/**
 * 订单已取消
 */
public class DlCancelOrderMessageHandler extends AbstractMessageHandler {

	private static final Log logger = LogFactory.getLog(DlCancelOrderMessageHandler.class);

	/**
	 * 订单取消状态
	 */
	private static final String CANCELED_STATE = "5";

	@Override
	public boolean doExcute(DynamicObject[] messageDyos) {
		List<String> canceledOrderList = this.getKeyList(messageDyos, DlMsgTypeEnum.ORDER_CANCELED.getVal(), "pxOrderId");
		logger.info("@@@DlCancelOrderMessageHandler处理取消订单：" + canceledOrderList);
		// The list is empty when no message of the cancel type carried a non-blank pxOrderId.
		if(canceledOrderList.isEmpty()){
			this.addRetryTimes(messageDyos,this.getClass().getName());
			return false;
		}
		Map<String, String> orderIdStatusMap = new HashMap<>(canceledOrderList.size());
		// Duplicate order ids collapse into one map key, and every key gets CANCELED_STATE.
		canceledOrderList.forEach(orderId -> orderIdStatusMap.put(orderId, CANCELED_STATE));
		DlApiParser.updateDlOrderState(orderIdStatusMap);
		return true;
	}

}
