/*
 * Derives organizations through delegation relations instead of using permitted orgs directly.
 * Purchase orgs come from the demand orgs, inventory orgs from those purchase orgs, settlement
 * orgs from the given inventory org, and owner orgs again from the purchase orgs. Default
 * selection is inherited from MalOrgService and runs on these derived lists.
 */
package kd.scm.mal.common.org.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.org.model.OrgRelationParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scm.common.enums.OrgTypeEnum;

/**
 * 有委托关系的组织服务：采购、库存、结算、货主组织按组织委托关系取得
 */
public class MalEasOrgService extends MalOrgService {

    @Override
    public List<Long> getPurchaseOrgList(Long userId) {
        return getRelationOrgs(getDemandOrgList(userId), OrgTypeEnum.ADMINISTRATIVE.getVal(), OrgTypeEnum.PURCHASE.getVal(), "toorg");
    }

    @Override
    public List<Long> getInvOrgList(Long userId) {
        // getPurchaseOrgList calls getDemandOrgList, so this chain starts from the user's
        // permitted orgs and makes two rounds of relation calls.
        return getRelationOrgs(getPurchaseOrgList(userId), OrgTypeEnum.INVENTORY.getVal(), OrgTypeEnum.PURCHASE.getVal(), "fromorg");
    }

    @Override
    public List<Long> getSettleOrgList(Long userId, Long inventoryorg) {
        // userId is not used; only the single inventoryorg is looked up.
        return getRelationOrgs(Collections.singletonList(inventoryorg), OrgTypeEnum.INVENTORY.getVal(), OrgTypeEnum.ACCOUNTING.getVal(), "toorg");
    }

    @Override
    public List<Long> getOwnerOrgList(Long userId, Long settleOrg) {
        // settleOrg is not used; owners come from the user's purchase orgs through the purchase to
        // accounting view.
        return getRelationOrgs(getPurchaseOrgList(userId), OrgTypeEnum.PURCHASE.getVal(), OrgTypeEnum.ACCOUNTING.getVal(), "toorg");
    }

    /**
     * 按委托关系取相关组织，去重并保持顺序；toorg 取委托方的受托组织，fromorg 取受托方的委托组织
     */
    private List<Long> getRelationOrgs(List<Long> orgIds, String fromViewType, String toViewType, String directViewType) {
        // LinkedHashSet drops an org reached from several sources and keeps first-seen order: if
        // sources 1 and 2 both lead to 7, the result is [7]. An empty input list gives an empty
        // result.
        Set<Long> res = new LinkedHashSet<>();
        for (Long orgId : orgIds) {
            OrgRelationParam relationParam = new OrgRelationParam();
            relationParam.setOrgId(orgId);
            relationParam.setFromViewType(fromViewType);
            relationParam.setToViewType(toViewType);
            relationParam.setDirectViewType(directViewType);
            Map<String, Object> orgRelation = OrgUnitServiceHelper.getOrgRelation(relationParam);
            // One relation call per source org; the data list is cast without a check, so each
            // orgId must be a Long.
            for (Map<String, Object> data : (List<Map<String, Object>>) orgRelation.get("data")) {
                res.add((Long) data.get("orgId"));
            }
        }
        return new ArrayList<>(res);
    }
}
