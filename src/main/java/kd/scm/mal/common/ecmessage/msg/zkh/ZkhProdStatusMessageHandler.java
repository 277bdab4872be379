/*
 * Routes shelf-status messages into the general SRM_ZKH_GOODS_UPDATE flow rather than a flow of
 * their own. Only the skuId of status-type messages is gathered. With none, the retry count grows
 * and false is returned, and when filtering leaves no SKU the method returns true but starts
 * nothing.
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
 * 处理Zkh消息态商品上下架变更的业务类
 */
public class ZkhProdStatusMessageHandler extends AbstractMessageHandler {

    private static final Log logger = LogFactory.getLog(ZkhProdStatusMessageHandler.class);

    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        //获取上下架状态变化的商品skuList
        List<String> skusOfStatus = getKeyList(messageDyos, ZkhMsgTypeEnum.PROD_STATUS.getVal(), "skuId");
        logger.info("@@@XZkhProdStatusMessageHandler上下架状态更新的SKU：" + skusOfStatus);
        if (skusOfStatus.isEmpty()) {
            addRetryTimes(messageDyos, this.getClass().getName());
            return false;
        }
        // 过滤后仍有商品时, 发起商品更新的业务流程
        skusOfStatus = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(skusOfStatus, EcPlatformEnum.ECPLATFORM_ZKH.getVal());
        if (!skusOfStatus.isEmpty()) {
            Set<String> skusOfStatusSet = new HashSet<>(16);
            // Duplicates collapse here, so two status messages for one SKU produce a single entry
            // in the flow.
            skusOfStatusSet.addAll(skusOfStatus);
            EcMessageUtil.startServiceFlow("SRM_ZKH_GOODS_UPDATE", skusOfStatusSet);
        }
        return true;
    }

}
