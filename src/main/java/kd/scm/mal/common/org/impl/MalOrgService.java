/*
 * Resolves the organizations a user may use on mal_order. Demand, purchase and inventory orgs are
 * all the user's permitted orgs, or every bos_org when the user has all-org permission, while
 * settlement and owner orgs are just the org passed in. Each default method runs its list through
 * getSelectDefault. MalEasOrgService overrides the list methods, so the defaults pick up those
 * lists.
 */
package kd.scm.mal.common.org.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.mal.common.org.IMalOrgService;

/**
 * 无委托关系的组织服务：每个组织自己承担需求、采购、库存、结算、货主职能，组织取用户有权限的组织（有全部组织权限时取所有组织）
 */
public class MalOrgService implements IMalOrgService {

    @Override
    public List<Long> getDemandOrgList(Long userId) {
        // Permission is checked on app mal and entity mal_order with a fixed permission item.
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(userId, "mal", "mal_order", "47150e89000000ac");
        if (!permOrgs.hasAllOrgPerm()) {
            return permOrgs.getHasPermOrgs();
        }
        List<Long> orgs = new ArrayList<>();
        // The query has no filter, so every org row is returned.
        QueryServiceHelper.query("bos_org", "id", null).forEach(org -> orgs.add(org.getLong("id")));
        return orgs;
    }

    @Override
    public List<Long> getPurchaseOrgList(Long userId) {
        return getDemandOrgList(userId);
    }

    @Override
    public List<Long> getInvOrgList(Long userId) {
        return getDemandOrgList(userId);
    }

    @Override
    public List<Long> getSettleOrgList(Long userId, Long inventoryorg) {
        return Collections.singletonList(inventoryorg);
    }

    @Override
    public List<Long> getOwnerOrgList(Long userId, Long settleOrg) {
        return Collections.singletonList(settleOrg);
    }

    @Override
    public Long getDefaultDemandOrgByUser(Long userId) {
        // Demand, purchase and inventory defaults prefer the request context's org: with list [3,
        // 5], request org 5 gives 5 and request org 9 gives 3.
        return getSelectDefault(getDemandOrgList(userId), RequestContext.get().getOrgId());
    }

    @Override
    public Long getDefaultPurchaseOrg(Long userId) {
        return getSelectDefault(getPurchaseOrgList(userId), RequestContext.get().getOrgId());
    }

    @Override
    public Long getDefaultInvOrg(Long userId) {
        return getSelectDefault(getInvOrgList(userId), RequestContext.get().getOrgId());
    }

    @Override
    public Long getDefaultSettleOrg(Long userId, Long inventoryorg) {
        // The passed org is its own fallback. In this class the list is [inventoryorg], so the
        // result is inventoryorg, but a subclass's list may not contain it.
        return getSelectDefault(getSettleOrgList(userId, inventoryorg), inventoryorg);
    }

    @Override
    public Long getDefaultOwnerOrg(Long userId, Long settleOrg) {
        return getSelectDefault(getOwnerOrgList(userId, settleOrg), settleOrg);
    }

    /**
     * 原组织在列表中时保留，否则取第一个，列表为空时为0
     */
    @Override
    public Long getSelectDefault(List<Long> orgList, Long oldOrg) {
        // contains uses equals, so any Long of equal value matches; an empty list gives 0L, which
        // callers have to treat as no org.
        if (orgList.contains(oldOrg)) {
            return oldOrg;
        }
        return orgList.isEmpty() ? 0L : orgList.get(0);
    }
}
