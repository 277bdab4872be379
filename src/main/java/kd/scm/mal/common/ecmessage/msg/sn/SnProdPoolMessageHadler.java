/*
 * Splits Suning product messages by their status field. Statuses "0" and "3" mark an SKU for
 * creation; every other status is recorded as that SKU's new state. SKUs to create pass the
 * external-search filter, are deduplicated into a set and start the Suning goods-init service
 * flow. State changes go to EcMessageUtil.changeGoodsState for the Suning platform.
 */
package kd.scm.mal.common.ecmessage.msg.sn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

import net.sf.json.JSONObject;

public class SnProdPoolMessageHadler extends AbstractMessageHandler {
    private final static Log logger = LogFactory.getLog(SnProdPoolMessageHadler.class);
    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {

        List<String> newSkuList = new ArrayList<>(messageDyos.length);
        Map<String, String> modifySkuMap = new HashMap<>(messageDyos.length);

        for(DynamicObject dyo : messageDyos) {
            String result = dyo.getString("result");
            JSONObject json = JSONObject.fromObject(result);
            String status = json.getString("status");
            String sku = json.getString("cmmdtyCode");

            // An SKU whose messages carry both "0" and another status in the same batch lands in
            // both collections, so it is created and also gets its state updated.
            if(status.equals("0") || status.equals("3")) {
                newSkuList.add(sku);
            } else {
                // changeGoodsState treats only "1" as on sale, so any other status here, such as
                // "2", switches the SKU off; for duplicate SKUs the last message wins.
                modifySkuMap.put(sku, status);
            }
        }

        // 新增商品
        if(newSkuList.size() > 0) {
            newSkuList = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(newSkuList, EcPlatformEnum.ECPLATFORM_SUNING.getVal());
            if (!newSkuList.isEmpty()) {
                Set<String> newSkuSet = new HashSet<>(16);
                newSkuSet.addAll(newSkuList);
                logger.info("@@@SnProdPoolMessageHadler新增SKU：" + newSkuSet);
                EcMessageUtil.startServiceFlow("SRM_SN_GOODS_INIT_SUB", newSkuSet);
            }
        }

        // 修改商品
        if(modifySkuMap.size() > 0) {
            logger.info("@@@SnProdPoolMessageHadler修改SKU：" + modifySkuMap);
            EcMessageUtil.changeGoodsState(EcPlatformEnum.ECPLATFORM_SUNING.getVal(), modifySkuMap);
        }
        // Returns true whether or not any SKU was handled.
        return true;
    }
}
