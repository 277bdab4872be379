/*
 * Sets the request user and org, then saves a mall order of the XFS platform with two entries
 * carrying receipt, in-stock and return-request quantities. It answers the pur IPurOrderService
 * call with per-entry returned quantities, runs DefaultAfterSaleService.aftersaleCheck on the
 * entry ids, and prints the errors and the mall order to entry id map. It then saves two XFS
 * PROD_ADD messages, reloads them by id through EcMessageUtil.getMsgDyoCol and passes them to the
 * handler that XfsMessageHadlerFactory returns for that type. Entry and message ids are read only
 * after their saves.
 */
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.LogisticsStatusEnum;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.mal.common.aftersale.bean.AfterSaleValidateInfo;
import kd.scm.mal.common.aftersale.impl.DefaultAfterSaleService;
import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;
import kd.scm.mal.common.ecmessage.factory.XfsMessageHadlerFactory;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

import net.sf.json.JSONObject;

/**
 * Does the host's part: puts a mall order with two lines into the store and checks them for an
 * after-sale request, then hands two XFS product messages to the handler for their type.
 */
public class AfterSaleAndMessageExample {

    // two order lines: e-commerce order, received, in stock, already requested, returned after receipt
    private static final Object[][] LINES = {
            {"XFS-20261201", "5", "3", "1", "1"},
            {"XFS-20261201", "2", "2", "2", "0"}};

    /**
     * SKUs for the messages, one per message; each is written as skuNo into that message's result
     * JSON.
     */
    private static final String[] MESSAGE_SKUS = {"XFS-SKU-88", "XFS-SKU-89"};

    public static void main(String[] args) {
        // User and org are set on the request context before anything is saved or checked, so the
        // services below run as user 1001 in org 100.
        RequestContext.get().setCurrUserId(1001L);
        RequestContext.get().setOrgId(100L);

        // platform and ecsource tie the mall order to the XFS platform and to its pbd_order_xfs
        // order entity.
        DynamicObject malOrder = BusinessDataServiceHelper.newDynamicObject("mal_order");
        malOrder.set("platform", EcPlatformEnum.ECPLATFORM_XFS.getVal());
        malOrder.set("ecsource", "pbd_order_xfs");
        Map<String, Map<String, BigDecimal>> purAnswer = new HashMap<>();
        List<String> entryIds = new ArrayList<>();
        for (Object[] line : LINES) {
            // Each line first gets its own saved pbd_order_xfs record, so its entry can point at
            // that order; both lines share orderid XFS-20261201.
            DynamicObject ecOrder = BusinessDataServiceHelper.newDynamicObject("pbd_order_xfs");
            ecOrder.set("orderid", line[0]);
            SaveServiceHelper.save(new DynamicObject[]{ecOrder});
            // The entry is built from the entry collection's own type and joins the order only
            // through the add below.
            DynamicObject entry = new DynamicObject(malOrder.getDynamicObjectCollection("entryentity").getDynamicObjectType());
            entry.set("order", ecOrder);
            // Both entries are PARTRECIPT with bill PO-0001, and quantities come from LINES
            // columns 1 to 3; for example, the first line has 5 received, 3 in stock and 1 already
            // requested for return.
            entry.set("erplogstatus", LogisticsStatusEnum.PARTRECIPT.getVal());
            entry.set("erpbillnumber", "PO-0001");
            entry.set("sumreceiptqty", new BigDecimal((String) line[1]));
            entry.set("suminstockqty", new BigDecimal((String) line[2]));
            entry.set("sumreturnreqqty", new BigDecimal((String) line[3]));
            malOrder.getDynamicObjectCollection("entryentity").add(entry);
        }
        SaveServiceHelper.save(new DynamicObject[]{malOrder});
        // Entry ids are read after the save, so the map keyed by entry id is filled in a second
        // pass; index i pairs each saved entry with its LINES row, which relies on the collection
        // keeping insertion order.
        for (int i = 0; i < LINES.length; i++) {
            String entryId = malOrder.getDynamicObjectCollection("entryentity").get(i).getString("id");
            entryIds.add(entryId);
            Map<String, BigDecimal> returned = new HashMap<>();
            // sumrecretqty comes from LINES column 4 (1 for the first line, 0 for the second),
            // while suminstockretqty is always zero.
            returned.put("sumrecretqty", new BigDecimal((String) LINES[i][4]));
            returned.put("suminstockretqty", BigDecimal.ZERO);
            purAnswer.put(entryId, returned);
        }
        // The anonymous object returns the whole purAnswer map, whatever ids it is asked for.
        DispatchServiceHelper.register("pur", "IPurOrderService", new Object() {
            public Map<String, Map<String, BigDecimal>> getDataForReceiptAndReturn(Set<String> ids) {
                return purAnswer;
            }
        });

        AfterSaleValidateInfo info = new DefaultAfterSaleService().aftersaleCheck(entryIds);
        System.out.println("after-sale check errors: " + info.getErrorInfos());
        System.out.println("after-sale check mall order -> entry ids: " + info.getMalOrderIdEntryIds());

        // The lambda registered under SRM_XFS_GOODS_UPDATE only prints its inputs and returns
        // null.
        ApiAccessor.register("SRM_XFS_GOODS_UPDATE", inputs -> {
            System.out.println("service flow SRM_XFS_GOODS_UPDATE started with " + inputs);
            return null;
        });
        List<Long> msgIds = new ArrayList<>();
        for (String sku : MESSAGE_SKUS) {
            DynamicObject msg = BusinessDataServiceHelper.newDynamicObject("pbd_apimessage");
            msg.set("systype", EcPlatformEnum.ECPLATFORM_XFS.getVal());
            msg.set("msgtype", XfsMsgTypeEnum.PROD_ADD.getVal());
            // The result JSON holds only skuNo, and retrytimes starts at 0, so a failed handling
            // leaves it at 1.
            msg.set("result", new JSONObject().element("skuNo", sku).toString());
            msg.set("retrytimes", 0);
            SaveServiceHelper.save(new DynamicObject[]{msg});
            msgIds.add(msg.getLong("id"));
        }
        // The handler gets the messages as reloaded by id, not the in-memory objects saved above.
        DynamicObject[] messages = EcMessageUtil.getMsgDyoCol(msgIds);
        boolean handled = new XfsMessageHadlerFactory().getMessageHadler(XfsMsgTypeEnum.PROD_ADD.getVal()).doExcute(messages);
        System.out.println("XFS messages " + Arrays.toString(MESSAGE_SKUS) + " handled: " + handled);
    }
}
