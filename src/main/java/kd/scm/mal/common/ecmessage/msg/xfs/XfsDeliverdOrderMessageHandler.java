/*
 * After the inherited handling starts the order update flow for ORDER_DELIVERED messages, this
 * handler can also create purchase receipts. When mal_order's ecautoreceive parameter is on, it
 * looks up, through EcMessageUtil, the ids and purchase orders that match the delivered order
 * numbers. It passes both to an EcOrderAutoReceiceProxy.
 */
package kd.scm.mal.common.ecmessage.msg.xfs;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;
import kd.scm.mal.common.service.impl.EcOrderAutoReceiceProxy;

/**
 * 订单配送：订单号交给订单更新流程，并按参数自动生成收货单
 */
public class XfsDeliverdOrderMessageHandler extends XfsOrderStateMessageHandler {

    public XfsDeliverdOrderMessageHandler() {
        super(XfsMsgTypeEnum.ORDER_DELIVERED.getVal());
    }

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        // If the parent found no order numbers, it has already raised the retry counts, so this
        // returns false without touching receipts.
        if (!super.doExcute(messageDyos)) {
            return false;
        }
        // The parameter is cast to a primitive boolean, so it must have a value.
        boolean ecAutoReceive = (boolean) SystemParamServiceHelper.getBillParameter("mal_order", "ecautoreceive");//商城订单配置自动确认收货
        if (ecAutoReceive) {
            //自动生成收货单
            Set<String> deliverdOrders = new HashSet<>(getOrders(messageDyos));
            // getOrders reads the same order numbers the parent used, matched against
            // pbd_order_xfs orderid; the returned ids become completeIds, which limits the entries
            // receipts are made for.
            Set<String> completeIds = EcMessageUtil.getPurEntryIdsByEcOrderNo(deliverdOrders, "pbd_order_xfs", "id,orderid", "orderid");
            DynamicObject[] purOrders = EcMessageUtil.getPurOrderByEcOrder(EcPlatformEnum.ECPLATFORM_XFS.getVal(), deliverdOrders);
            // The proxy skips null or empty purOrders, so the receive service runs only when
            // orders were found.
            EcOrderAutoReceiceProxy proxy = new EcOrderAutoReceiceProxy(this.getEcOrderAutoReceiveService(purOrders));
            proxy.autoReceive(purOrders, completeIds);
        }
        return true;
    }

}
