/*
 * Only userId selects the answer; appId, entityNum and permItemId are never read.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.api.HasPermOrgResult;

/**
 * Stand-in for the platform class of this name: the orgs each user is permitted, as the host sets
 * them. A user with nothing set holds no org.
 */
public class PermissionServiceHelper {

    private static final Map<Long, HasPermOrgResult> PERM_ORGS = new ConcurrentHashMap<>();

    public static void setAllPermOrgs(long userId, HasPermOrgResult result) {
        PERM_ORGS.put(userId, result);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        return PERM_ORGS.getOrDefault(userId, new HasPermOrgResult(false, new ArrayList<>()));
    }
}
