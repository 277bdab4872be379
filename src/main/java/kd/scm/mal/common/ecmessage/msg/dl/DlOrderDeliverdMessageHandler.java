/*
 * Handles DL delivered-order messages by collecting the pxOrderId of every message, with no
 * msgtype or stype check. Each order is confirmed as received on the DL platform, and all of them
 * are set to state "4" through updateDlOrderState. When the mal_order parameter ecautoreceive is
 * true, the purchase entry ids and purchase orders found for these order ids are passed to the
 * auto-receive proxy.
 */
package kd.scm.mal.common.ecmessage.msg.dl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.parser.DlApiParser;
import kd.scm.common.helper.apiconnector.api.util.EcGroupApiUtil;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;
import kd.scm.mal.common.service.impl.EcOrderAutoReceiceProxy;

import net.sf.json.JSONObject;

/**
 * 订单已发货
 *
 */
public class DlOrderDeliverdMessageHandler extends AbstractMessageHandler {

	private static final Log logger = LogFactory.getLog(DlOrderDeliverdMessageHandler.class);

	@Override
	public boolean doExcute(DynamicObject[] messageDyos) {
		Set<String> deliverdOrderList = new HashSet<>(messageDyos.length);
		for (DynamicObject dyo : messageDyos) {
			String result = dyo.getString("result");
			JSONObject json = JSONObject.fromObject(result);
			// getString throws when pxOrderId is absent. The HashSet drops duplicate ids, so an
			// order named by two messages is confirmed only once.
			String orderId = json.getString("pxOrderId");
			deliverdOrderList.add(orderId);
		}
		logger.info("@@@DlOrderDeliverdMessageHandler：" + deliverdOrderList);
		// The set is empty here for an empty batch, which then goes to addRetryTimes.
		if(deliverdOrderList.isEmpty()){
			this.addRetryTimes(messageDyos,this.getClass().getName());
			return false;
		}else{
			Map<String, String> orderIdStatusMap = new HashMap<>(deliverdOrderList.size());
			for(String orderId : deliverdOrderList) {
				orderIdStatusMap.put(orderId, "4");
				EcGroupApiUtil.confirmOrderReceive(null, orderId, EcPlatformEnum.ECPLATFORM_DL.getVal());
			}
			DlApiParser.updateDlOrderState(orderIdStatusMap);
		}
		// The parameter is checked only after the states are updated, so turning it off skips just
		// the receipt step.
		boolean ecAutoReceive = (boolean)SystemParamServiceHelper.getBillParameter("mal_order", "ecautoreceive");//商城订单配置自动确认收货
		if(ecAutoReceive) {
			//自动生成收货单
			Set<String> completeIds = EcMessageUtil.getPurEntryIdsByEcOrderNo(deliverdOrderList,"pbd_order_dl","id,orderid","orderid");
			DynamicObject[] purOrders = EcMessageUtil.getPurOrderByEcOrder(EcPlatformEnum.ECPLATFORM_DL.getVal(),deliverdOrderList);
			EcOrderAutoReceiceProxy proxy = new EcOrderAutoReceiceProxy(this.getEcOrderAutoReceiveService(purOrders));
			proxy.autoReceive(purOrders,completeIds);
		}
		return true;
	}

}
