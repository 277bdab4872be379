/*
 * Sorts JD product messages into SKUs to create and SKUs whose state changes, choosing a branch by
 * msgtype. Status and pool-change messages carry a skuId and state. Product-change messages carry
 * only a skuId. Any other type carries a page_num, whose SKUs are fetched through
 * EcMessageUtil.getSkuListByPoolPageNum. SKUs to create pass filterUnsyncWhenEnableExternalSearch,
 * are deduplicated and start the JD goods-init service flow. State changes go to
 * EcMessageUtil.changeGoodsState.
 */
package kd.scm.mal.common.ecmessage.msg.jd;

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
import kd.scm.common.helper.apiconnector.api.parser.JdApiParser;
import kd.scm.mal.common.ecmessage.enums.JdMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

import net.sf.json.JSONObject;

/**
 * 京东商品变化消息处理类，主要包含新增商品、商品取消池、商品恢复池、商品池改变
 *
 */
public class JdProdPoolMessageHadler extends AbstractMessageHandler {
    private final static Log logger = LogFactory.getLog(JdProdPoolMessageHadler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        String source = EcPlatformEnum.ECPLATFORM_JD.getVal();
        Map<String, String> skuStateMap = new HashMap<>(messageDyos.length);
        List<String> addSkuList = new ArrayList<>(messageDyos.length);

        for(DynamicObject dyo : messageDyos) {
            // source is overwritten by every message, so the last message's systype decides the
            // filter, the service flow number and the state update for the whole batch; the enum
            // default survives only for an empty array.
            source = dyo.getString("systype");
            String msgType = dyo.getString("msgtype");
            String result = dyo.getString("result");
            JSONObject json = JSONObject.fromObject(result);

            if(msgType.equals(JdMsgTypeEnum.PROD_STATUS.getVal()) || msgType.equals(JdMsgTypeEnum.PROD_POOLPRODCHANGE.getVal())) {
                String sku =  json.getString("skuId");
                String status = json.getString("state");

                // For example, a pool-change message with state "1" is queued for creation, a
                // status message with state "1" is stored as "1", and state "2" from either type
                // is stored as "0".
                if(msgType.equals(JdMsgTypeEnum.PROD_POOLPRODCHANGE.getVal()) && status.equals("1")) {
                    /** 商品加入商品池，需要根据skuId创建SKU商品
                     */
                    addSkuList.add(sku);
                } else {
                    /** 状态为2时按不在池处理
                     * */
                    skuStateMap.put(sku, status.equals("2") ? "0" : status);
                }
            } else if(msgType.equals(JdMsgTypeEnum.PROD_PRODCHANGE.getVal())) {
                String sku =  json.getString("skuId");
                addSkuList.add(sku);
            } else{
                /** 根据页面编号，获取具体商品，并对其进行处理
                 **/
                String pageNum = json.getString("page_num");
                String status = json.getString("state");
                // Only page 1 of the pool page is requested; if the API call fails, a
                // KDBizException aborts the whole batch before anything is saved.
                List<String> skuList = EcMessageUtil.getSkuListByPoolPageNum(pageNum, 1);
                if(status.equals("1")) {
                    addSkuList.addAll(skuList);
                } else {
                    for(String key : skuList) {
                        // A later message for the same SKU overwrites an earlier state in the map.
                        skuStateMap.put(key, "0");
                    }
                }
            }
        }

        if(addSkuList.size() > 0) {
            logger.info("@@@JdProdPoolMessageHadler新增SKU：" + addSkuList);
            addSkuList = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(addSkuList, source);
            if (!addSkuList.isEmpty()) {

                // Copying into a set removes SKUs that were collected more than once from several
                // messages or pages.
                Set<String> addSkuSet = new HashSet<>(16);
                addSkuSet.addAll(addSkuList);
                EcMessageUtil.startServiceFlow(JdApiParser.getJdApiNumber(source, "SRM_JD_GOODS_INIT_SUB"), addSkuSet);
            }
        }

        if(skuStateMap.size() > 0) {
            logger.info("@@@JdProdPoolMessageHadler状态改变SKU：" + skuStateMap.keySet());
            EcMessageUtil.changeGoodsState(source, skuStateMap);
        }

        // Returns true even when no SKU was collected.
        return true;
    }
}
