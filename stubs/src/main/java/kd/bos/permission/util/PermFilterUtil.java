package kd.bos.permission.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform class of this name. Base data control is kept per entity as the field
 * that holds the controlling org, as the host sets it: the filter limits that field to the orgs
 * given in "bdCtrl_useOrgIds". An entity with no such field is not controlled.
 */
public class PermFilterUtil {

    private static final Map<String, String> BD_CTRL_FIELDS = new ConcurrentHashMap<>();

    public static void setBdCtrlField(String entityNum, String orgField) {
        BD_CTRL_FIELDS.put(entityNum, orgField);
    }

    public static List<QFilter> getPermAndBdCtrlFilter(String appId, String entityNum,
            Map<String, Object> customParam) {
        List<QFilter> res = new ArrayList<>();
        String orgField = BD_CTRL_FIELDS.get(entityNum);
        if (orgField != null) {
            res.add(new QFilter(orgField, "in", customParam.get("bdCtrl_useOrgIds")));
        }
        return res;
    }
}
