/*
 * Handles DL messages of the ORDER_DELIVERED type whose stype is "1". Each such order is confirmed
 * as received on the DL platform, and all of them are set to state "4" through updateDlOrderState.
 * When the mal_order parameter ecautoreceive is on, the matching purchase orders are also passed
 * to the auto-receive proxy. If no order qualifies, the batch goes to addRetryTimes and false is
 * returned.
 */
package kd.scm.mal.common.ecmessage.msg.dl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.parser.DlApiParser;
import kd.scm.common.helper.apiconnector.api.util.EcGroupApiUtil;
import kd.scm.mal.common.ecmessage.enums.DlMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;
import kd.scm.mal.common.service.impl.EcOrderAutoReceiceProxy;

/**
 * 订单已发货
 *
 */
public class DlDeliverdOrderMessageHandler extends AbstractMessageHandler {

	private static final Log logger = LogFactory.getLog(DlDeliverdOrderMessageHandler.class);

	@Override
	public boolean doExcute(DynamicObject[] messageDyos) {
		// getKeyMap is given the message type, the key field pxOrderId and the value field stype.
		// Only entries with stype "1" are kept below, so for example {A=1, B=2} yields the list
		// [A].
		Map<String, String> deliveredOrderStypeMap = this.getKeyMap(messageDyos, DlMsgTypeEnum.ORDER_DELIVERED.getVal(), "pxOrderId", "stype");
		logger.info("@@@DlDeliverdOrderMessageHandler处理妥投订单：" + deliveredOrderStypeMap);
		List<String> deliveredOrderList = new ArrayList<>(deliveredOrderStypeMap.size());
		deliveredOrderStypeMap.forEach((key, value) -> {
			if(StringUtils.equals(value, "1")) {
				deliveredOrderList.add(key);
			}
		});
		Map<String, String> orderIdStatusMap = new HashMap<>(deliveredOrderList.size());
		if(deliveredOrderList.isEmpty()){
			this.addRetryTimes(messageDyos,this.getClass().getName());
			return false;
		}else{
			for(String orderId : deliveredOrderList) {
				orderIdStatusMap.put(orderId, "4");
				EcGroupApiUtil.confirmOrderReceive(null, orderId, EcPlatformEnum.ECPLATFORM_DL.getVal());
			}
			DlApiParser.updateDlOrderState(orderIdStatusMap);
		}

		// This runs only when at least one order qualified. The list is copied into a new HashSet
		// for each of the two lookups.
		boolean ecAutoReceive = (boolean)SystemParamServiceHelper.getBillParameter("mal_order", "ecautoreceive");//商城订单配置自动确认收货
		if(ecAutoReceive) {
			//自动生成收货单
			Set<String> completeIds = EcMessageUtil.getPurEntryIdsByEcOrderNo(new HashSet<>(deliveredOrderList),"pbd_order_dl","id,orderid","orderid");
			DynamicObject[] purOrders = EcMessageUtil.getPurOrderByEcOrder(EcPlatformEnum.ECPLATFORM_DL.getVal(),new HashSet<>(deliveredOrderList));
			EcOrderAutoReceiceProxy proxy = new EcOrderAutoReceiceProxy(this.getEcOrderAutoReceiveService(purOrders));
			proxy.autoReceive(purOrders,completeIds);
		}
		return true;
	}

}
