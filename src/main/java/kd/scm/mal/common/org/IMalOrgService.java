/*
 * Declares the storefront's per-user organization lookups, each org role having a list of allowed
 * orgs and a default one. The settlement lookups take an inventory org and the owner lookups take
 * a settlement org, so a caller resolves the inventory org first, then settlement, then owner.
 * getDefaultExpenseOrg is the one shared implementation, and it reads the master-data org relation
 * rather than anything about the user.
 */
package kd.scm.mal.common.org;

import java.util.List;
import java.util.Map;

import kd.bos.org.model.OrgRelationParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 前台组织获取接口
 *
 */
@SdkDeprecated
public interface IMalOrgService {

    public List<Long> getDemandOrgList(Long userId);

    public List<Long> getPurchaseOrgList(Long userId);

    public List<Long> getInvOrgList(Long userId);

    public List<Long> getSettleOrgList(Long userId,Long inventoryorg);

    public List<Long> getOwnerOrgList(Long userId, Long settleOrg);

    public Long getDefaultDemandOrgByUser(Long userId);

    public Long getDefaultPurchaseOrg(Long userId);

    public Long getDefaultInvOrg(Long userId);

    public Long getDefaultSettleOrg(Long userId,Long inventoryorg);

    public Long getDefaultOwnerOrg(Long userId, Long settleOrg);

    public Long getSelectDefault(List<Long> orgList, Long oldOrg);

    /**
     * 获取费用承担组织（主数据关系）
     *
     * @param orgId 结算组织
     * @return 费用组织
     */
    default Long getDefaultExpenseOrg(Long orgId) {
        // Queries the org service for relations of the given settlement org in the toorg direction
        // between the fixed view types, then returns the first related org whose isDefault flag is
        // true.
        OrgRelationParam relationParam = new OrgRelationParam();
        relationParam.setOrgId(orgId);
        relationParam.setToViewType("01");
        relationParam.setFromViewType("15");
        relationParam.setDirectViewType("toorg");
        Map<String, Object> orgRelation = OrgUnitServiceHelper.getOrgRelation(relationParam);
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)orgRelation.get("data");
        if (CollectionUtils.isNotEmpty(dataList)) {
            for (Map<String, Object> data : dataList) {
                Long _orgId = (Long)data.get("orgId");
                Boolean isDefault = (Boolean)data.get("isDefault");
                if (isDefault) {
                    return _orgId;
                }
            }
        }
        // 0L signals that no default relation was found, including when the result holds no data.
        return 0L;
    }
}
