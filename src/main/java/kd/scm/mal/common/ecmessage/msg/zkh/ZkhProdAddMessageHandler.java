/*
 * Starts the SRM_ZKH_GOODS_UPDATE flow for SKUs named in product-add messages. SKUs come from the
 * skuId of messages of the add type. An empty list raises the batch's retry count and returns
 * false, while a list that becomes empty only after filterUnsyncWhenEnableExternalSearch still
 * returns true with no flow started.
 */
package kd.scm.mal.common.ecmessage.msg.zkh;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.enums.ZkhMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

/**
 * 处理Zkh消息态新增商品的业务类
 **/
public class ZkhProdAddMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(ZkhProdAddMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {

        // 获取待处理的商品
        List<String> skusOfAdd = getKeyList(messageDyos, ZkhMsgTypeEnum.PROD_ADD.getVal(), "skuId");
        logger.info("@@@ZkhProdAddMessageHandler新增的SKU：" + skusOfAdd);
        if (skusOfAdd.isEmpty()) {
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }
        // 过滤后仍有新增商品时, 发起商品更新的业务流程
        skusOfAdd = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(skusOfAdd, EcPlatformEnum.ECPLATFORM_ZKH.getVal());
        if (!skusOfAdd.isEmpty()) {
            Set<String> skusOfAddSet = new HashSet<>(16);
            // The set drops duplicate SKUs, so each one is passed to the flow once.
            skusOfAddSet.addAll(skusOfAdd);
            EcMessageUtil.startServiceFlow("SRM_ZKH_GOODS_UPDATE", skusOfAddSet);
        }
        return true;
    }

}
