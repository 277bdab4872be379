/*
 * Sorts a batch of product-pool messages into two outcomes. SKUs to be added or refreshed are
 * filtered and then start the SRM_XY_GOODS_INIT_SUB flow as one deduplicated set, while
 * SKU-to-state changes are written through changeGoodsState. Pool-change messages are routed by
 * their state, single-product change and shelf-status messages always go to the add list, and any
 * other type is expanded into the SKUs of the pool page it names. The method returns true even
 * when neither collection receives anything.
 */
package kd.scm.mal.common.ecmessage.msg.xy;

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
import kd.scm.mal.common.ecmessage.enums.XyMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

import net.sf.json.JSONObject;

/**
 * 处理Xy消息态商品池商品变更的业务类
 */
public class XyProdPoolMessageHadler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(XyProdPoolMessageHadler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        // 获取待处理的商品
        Map<String, String> skuStateMap = new HashMap<>(messageDyos.length);
        List<String> addSkuList = new ArrayList<>(messageDyos.length);
        for (DynamicObject dyo : messageDyos) {
            String msgType = dyo.getString("msgtype");
            String result = dyo.getString("result");
            JSONObject json = JSONObject.fromObject(result);
            // 如果是商品池商品变更消息
            if (msgType.equals(XyMsgTypeEnum.PROD_POOLPRODCHANGE.getVal())) {
                String sku = json.getString("skuId");
                String status = json.getString("state");
                // 如果是新增商品
                if (msgType.equals(XyMsgTypeEnum.PROD_POOLPRODCHANGE.getVal()) && status.equals("1")) {
                    addSkuList.add(sku);
                } else {
                    // Status 2 is stored as 0 and any other status besides 1 is kept unchanged. A
                    // later message for the same SKU replaces the state an earlier one stored.
                    skuStateMap.put(sku, status.equals("2") ? "0" : status);
                }
            // 如果是商品变更消息
            } else if (msgType.equals(XyMsgTypeEnum.PROD_PRODCHANGE.getVal())) {
                String sku = json.getString("skuId");
                addSkuList.add(sku);
            // 如果是商品上下架消息
            } else if (msgType.equals(XyMsgTypeEnum.PROD_STATUS.getVal())) {
                String sku = json.getString("skuId");
                addSkuList.add(sku);
            // 其余按商品池页码整批处理
            } else {
                String pageNum = json.getString("page_num");
                String status = json.getString("state");
                // The page number from the message is resolved to that page's SKU list. State 1
                // adds the whole page to the add list, and any other state sets every SKU on the
                // page to 0.
                List<String> skuList = EcMessageUtil.getSkuListByPoolPageNum(pageNum, 1);
                if (status.equals("1")) {
                    addSkuList.addAll(skuList);
                } else {
                    for (String key : skuList) {
                        skuStateMap.put(key, "0");
                    }
                }
            }
        }
        // 有新增商品时, 过滤后发起新增商品的业务流程
        if (addSkuList.size() > 0) {
            // The filter runs before the set is built, so a list that is empty after filtering
            // starts no flow.
            addSkuList = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(addSkuList, EcPlatformEnum.ECPLATFORM_XY.getVal());
            if (!addSkuList.isEmpty()) {
                Set<String> addSkuSet = new HashSet<>(16);
                addSkuSet.addAll(addSkuList);
                logger.info("@@@XyProdPoolMessageHadler新增SKU：" + addSkuSet);
                //发起BOS业务流程，走商品新增流程启动流程
                EcMessageUtil.startServiceFlow("SRM_XY_GOODS_INIT_SUB", addSkuSet);
            }
        }

        // 修改商品的状态
        if (skuStateMap.size() > 0) {
            logger.info("@@@XyProdPoolMessageHadler状态改变SKU：" + skuStateMap.keySet());
            EcMessageUtil.changeGoodsState(EcPlatformEnum.ECPLATFORM_XY.getVal(), skuStateMap);
        }

        return true;
    }

}
