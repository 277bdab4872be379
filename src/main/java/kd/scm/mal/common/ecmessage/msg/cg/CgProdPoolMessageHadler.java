/*
 * Sorts CG product pool messages by the state field of each JSON result. SKUs in state A or M, in
 * any letter case, are filtered through filterUnsyncWhenEnableExternalSearch and then sent to the
 * SRM_CG_GOODS_INIT_SUB service flow. All other SKUs get state "0" through changeGoodsState.
 * Unlike the invoice handlers, it never checks msgtype and never retries, and it returns true
 * whenever it finishes, even for an empty batch.
 */
package kd.scm.mal.common.ecmessage.msg.cg;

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
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

import net.sf.json.JSONObject;

public class CgProdPoolMessageHadler extends AbstractMessageHandler {

	private static final Log logger = LogFactory.getLog(CgProdPoolMessageHadler.class);

	@Override
	public boolean doExcute(DynamicObject[] messageDyos) {
		// state为A或M的SKU重新同步，其他状态的SKU标记为不可用
		List<String> modifySkuList = new ArrayList<>(messageDyos.length);
		Map<String, String> skuStateMap = new HashMap<>(messageDyos.length);
		for (DynamicObject dyo : messageDyos) {
			String result = dyo.getString("result");
			JSONObject json = JSONObject.fromObject(result);
			// getString throws when skuId or state is absent, so one malformed message stops the
			// whole batch.
			String skuId = json.getString("skuId");
			String state = json.getString("state");
			if(StringUtils.equalsIgnoreCase(state, "A") || StringUtils.equalsIgnoreCase(state, "M")) {
				modifySkuList.add(skuId);
			}else {
				// A SKU that appears with both kinds of state in one batch lands in both
				// collections.
				skuStateMap.put(skuId, "0");
			}
		}
		
		if(modifySkuList.size() > 0) {
			logger.info("@@@CgProdPoolMessageHadler新增SKU：" + modifySkuList);
			modifySkuList = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(modifySkuList, EcPlatformEnum.ECPLATFORM_CG.getVal());
			if(!modifySkuList.isEmpty()) {
				Set<String> modifySkuSet = new HashSet<>(16);
				modifySkuSet.addAll(modifySkuList);
				EcMessageUtil.startServiceFlow("SRM_CG_GOODS_INIT_SUB", modifySkuSet);
			}
		}
		
		if(skuStateMap.size() > 0) {
			logger.info("@@@CgProdPoolMessageHadler状态改变SKU：" + skuStateMap.keySet());
			EcMessageUtil.changeGoodsState(EcPlatformEnum.ECPLATFORM_CG.getVal(), skuStateMap);
		}
		
		return true;
	}

}
