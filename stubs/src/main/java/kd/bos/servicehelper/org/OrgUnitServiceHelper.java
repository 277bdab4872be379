/*
 * Relations stay in one static list, guarded by the class lock, until clearOrgRelations; a
 * relation added twice is listed twice.
 */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.org.model.OrgRelationParam;

/**
 * Stand-in for the platform class of this name: org relations as the host adds them. With the
 * direction "toorg" the given org is the from-org and the answer lists its to-orgs; with any other
 * direction the given org is the to-org and the answer lists its from-orgs. The answer holds
 * "data", a list of {orgId, isDefault}.
 */
public class OrgUnitServiceHelper {

    private static final List<Object[]> RELATIONS = new ArrayList<>();

    public static synchronized void addOrgRelation(String fromViewType, long fromOrgId, String toViewType,
            long toOrgId, boolean isDefault) {
        RELATIONS.add(new Object[]{fromViewType, fromOrgId, toViewType, toOrgId, isDefault});
    }

    public static synchronized void clearOrgRelations() {
        RELATIONS.clear();
    }

    public static synchronized Map<String, Object> getOrgRelation(OrgRelationParam param) {
        boolean toOrg = "toorg".equals(param.getDirectViewType());
        List<Map<String, Object>> data = new ArrayList<>();
        for (Object[] relation : RELATIONS) {
            if (relation[0].equals(param.getFromViewType()) && relation[2].equals(param.getToViewType())
                    && relation[toOrg ? 1 : 3].equals(param.getOrgId())) {
                Map<String, Object> row = new HashMap<>();
                row.put("orgId", relation[toOrg ? 3 : 1]);
                row.put("isDefault", relation[4]);
                data.add(row);
            }
        }
        Map<String, Object> res = new HashMap<>();
        res.put("data", data);
        return res;
    }
}
