/*
 * Refreshes statement data for the e-commerce orders behind reconciliation bills named in
 * order-check messages. doExcute reads bill numbers through getKeyList, queries each bill from the
 * platform, gathers its order numbers and de-duplicates them. It then sends the list with the
 * platform value to the statement update service. An empty bill list triggers addRetryTimes and
 * returns false instead.
 */
package kd.scm.mal.common.ecmessage.msg.xfs;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.xfs.billorder.bo.BillOrderInfo;
import kd.scm.malcore.ecapi.xfs.billorder.bo.XfsBillOrder;
import kd.scm.malcore.ecapi.xfs.billorder.service.XfsBillOrderApiService;

/**
 * 订单对账
 */
public class XfsOrderCheckUpsertMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(XfsOrderCheckUpsertMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        List<String> billNoList = getKeyList(messageDyos, XfsMsgTypeEnum.ORDER_CHECK_UPSERT.getVal(), "billNo");
        logger.info("@@@XfsOrderCheckUpsertMessageHandler处理对账信息：" + SerializationUtils.toJsonString(billNoList));
        if (billNoList.isEmpty()) {
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }
        // The doubled size is only an initial capacity guess; one bill may carry any number of
        // orders.
        List<String> ecOrders = new ArrayList<>(billNoList.size() * 2);
        for (String billNo : billNoList) {
            // The service is fetched from the factory once per bill, inside the loop.
            XfsBillOrderApiService xfsBillOrderApiService =
                EcApiServiceFactory.serviceOf(XfsBillOrderApiService.class);
            XfsBillOrder xfsBillOrder = xfsBillOrderApiService.queryBillOrder(billNo);
            for (BillOrderInfo billOrder : xfsBillOrder.getBillOrderList()) {
                ecOrders.add(billOrder.getOrderNo());
            }
        }
        // distinct keeps first-seen order: bills B1 [O1,O2] and B2 [O2,O3] give [O1,O2,O3].
        ecOrders = ecOrders.stream().distinct().collect(Collectors.toList());
        DispatchServiceHelper.invokeBizService("scm", "mal", "MalUpdateEcOrderStatementDataService",
            "updateStatementDataByEcOrders", new Object[]{ecOrders, EcPlatformEnum.ECPLATFORM_XFS.getVal()});
        return true;
    }

}
