/*
 * Builds QFilter conditions that limit which mal order rows a user may see.
 * getMalOrderPermAndBdCtrlFilter picks the path from the isUseMalViewAuthorityFilter parameter:
 * when on, getMalOrderViewAuthorityFilter combines the user's own rows, rows of the bill creators
 * linked through mal_bizperson, and rows of the orgs the user holds permission for; when off, it
 * and-s the platform's permission and base-data control filters. getBizPartners supplies the
 * linked bill creators from mal_bizperson rows for the user that have status C and are enabled.
 */
package kd.scm.mal.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.util.PermFilterUtil;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.util.ParamConfigUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * project scm
 * package kd.scm.mal.common.util
 * <p>
 * 权限通用类
 */
public class MalAuthorityUtils {

    private static Log log = LogFactory.getLog(MalAuthorityUtils.class);

    /**
     * @description 根据用户和实体返回订单查看权限的查询条件
     * @param entityName
     * @param userId
     * @return
     */
    @SdkDeprecated
    public static QFilter getMalOrderViewAuthorityFilter(String userId, String orgMark, String entityName) {

        HasPermOrgResult hasPermOrgResult =
                PermissionServiceHelper.getAllPermOrgs(Long.parseLong(userId), "mal", entityName, "47150e89000000ac");
        boolean orgRule = false;
        boolean creatorRule = false;
        boolean allRule = false;
        // A null result means no restriction: the user holds every org, or the view filter switch
        // is off. The org check uses the orgs of userId.
        if (hasPermOrgResult.hasAllOrgPerm() || !ParamConfigUtil.getCacheBooleanParamConfig("isUseMalViewAuthorityFilter")) {
            return null;
        }
        QFilter userQFilter = new QFilter("creator",QCP.equals,Long.parseLong(userId));
        DynamicObjectCollection bizpersons = getBizPartners(new String[] { "billcreator" }, "mal_bizperson", userId);
        Set<Long> billcreators = new HashSet<>();
        if(bizpersons != null) {
            for (DynamicObject bizperson : bizpersons) {
                String billcreator = bizperson.getString("billcreator");
                // The value "0" is skipped, so it never enters the creator list.
                if (!"0".equals(billcreator)) {
                    billcreators.add(Long.valueOf(billcreator));
                }
            }
        }

        DynamicObjectCollection data = QueryServiceHelper.query("mal_bizperson", "creatorcontrol,orgcontrol",
                new QFilter[] { new QFilter("user", "=", Long.parseLong(userId)).and(new QFilter("status", "=", "C")).and(new QFilter("enable", "=", "1")) });
        // With no active mal_bizperson rule for the user, only the rows the user created are
        // visible.
        if (null == data || data.size() == 0) {
            return userQFilter;
        }

        List<Long> userOrgs = hasPermOrgResult.getHasPermOrgs();
        // Flags collect over all rules: creatorcontrol marks a creator rule, orgcontrol alone an
        // org rule, and neither an all rule; each row sets exactly one flag.
        for (DynamicObject rule : data) {
            boolean creatorcontrol = rule.getBoolean("creatorcontrol");
            boolean orgcontrol = rule.getBoolean("orgcontrol");
            if (creatorcontrol) {
                creatorRule = true;
                continue;
            }
            if (!creatorcontrol && orgcontrol) {
                orgRule = true;
                continue;
            }
            if (!creatorcontrol && !orgcontrol) {
                allRule = true;
            }
        }
        // The all rule wins over the org rule, which wins over the creator rule; all and org both
        // give own rows OR org in userOrgs OR creator in billcreators, only in a different order,
        // while the creator rule leaves out the org condition.
        if (allRule) {
            return userQFilter.or(new QFilter(orgMark, "in", userOrgs)).or(new QFilter("creator", "in", billcreators));
        }
        if (orgRule) {
            return userQFilter.or(new QFilter("creator", "in", billcreators)).or(new QFilter(orgMark, "in", userOrgs));
        }
        if (creatorRule) {
            return userQFilter.or(new QFilter("creator", "in", billcreators));
        }

        return userQFilter;
    }


    /**
     * 查询用户对应的业务人员
     * @param selects
     * @return
     */
    public static final DynamicObjectCollection getBizPartners(String[] selects, String entityName, String userId) {
        StringBuilder selectFields = new StringBuilder();
        for (String select : selects) {
            // Each field is selected as select.fbasedataid.id with alias select, so "billcreator"
            // becomes "billcreator.fbasedataid.id billcreator" and the caller reads it back by its
            // plain name.
            selectFields.append(select).append(".fbasedataid.id").append(' ').append(select).append(',');
        }

        DynamicObjectCollection bizperson = null;
        // An empty selects array skips the query and returns null, which is why
        // getMalOrderViewAuthorityFilter checks for null.
        if (selectFields.length() > 0) {
            selectFields.delete(selectFields.length() - 1, selectFields.length());
            bizperson = QueryServiceHelper.query(entityName, selectFields.toString(), new QFilter[] {
                    new QFilter("user", "=", Long.parseLong(userId)).and(new QFilter("status", "=", "C")).and(new QFilter("enable", "=", "1")) });
        }
        return bizperson;
    }

    /**
     * @param userId
     * @param orgMark
     * @param entityName
     * @description 根据用户和实体获取订单查看权限的查询条件
     * @return
     */
    public static QFilter getMalOrderPermAndBdCtrlFilter(String userId, String orgMark, String entityName) {
        if (ParamConfigUtil.getCacheBooleanParamConfig("isUseMalViewAuthorityFilter")) {
            // With the switch on, the delegate passes its own switch test, so only all-org
            // permission makes it return null.
            return getMalOrderViewAuthorityFilter(userId, orgMark, entityName);
        } else {
            // The always-true "1"="1" start gives a filter that matches every row when no
            // permission filter comes back, and each non-null filter is and-ed onto it.
            QFilter qFilter = new QFilter("1", "=", 1);
            HasPermOrgResult hasPermOrgResult =
                    PermissionServiceHelper.getAllPermOrgs(Long.parseLong(userId), "mal", entityName, "47150e89000000ac");
            Map<String, Object> customParam = new HashMap<>();
            // The orgs the user holds permission for are passed under bdCtrl_useOrgIds so
            // PermFilterUtil can build the base-data control part.
            customParam.put("bdCtrl_useOrgIds", hasPermOrgResult.getHasPermOrgs());
            List<QFilter> qFilters = PermFilterUtil.getPermAndBdCtrlFilter(null, entityName, customParam);
            for (QFilter filter : qFilters) {
                if (filter != null) {
                    qFilter.and(filter);
                }
            }
            return qFilter;
        }
    }

}
