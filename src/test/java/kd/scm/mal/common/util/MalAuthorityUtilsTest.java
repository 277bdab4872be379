/*
 * Checks the two order filters of MalAuthorityUtils by running each as a query over four orders
 * and comparing the order numbers it lets through. USER_ID owns only O1 at org 999, while O2 (user
 * 2002, org 999), O3 (user 3003, ORG_ID) and O4 (user 3003, org 999) belong to others. The setup
 * lets the user act on ORG_ID only and starts with the pbd_paramconfig switch on.
 */
package kd.scm.mal.common.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.util.PermFilterUtil;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.mal.common.MalTestBase;

public class MalAuthorityUtilsTest extends MalTestBase {

    /**
     * The filter methods take the user id as text.
     */
    private static final String USER = String.valueOf(USER_ID);

    @Before
    public void orders() {
        save("mal_order", "number", "O1", "creator", USER_ID, "org", 999L);
        save("mal_order", "number", "O2", "creator", 2002L, "org", 999L);
        save("mal_order", "number", "O3", "creator", 3003L, "org", ORG_ID);
        save("mal_order", "number", "O4", "creator", 3003L, "org", 999L);
        PermissionServiceHelper.setAllPermOrgs(USER_ID, new HasPermOrgResult(false, asList(ORG_ID)));
        filterOn(true);
    }

    private static void filterOn(boolean on) {
        SystemParamServiceHelper.setBillParameter("pbd_paramconfig", "isUseMalViewAuthorityFilter", on);
    }

    private static List<String> seen(QFilter filter) {
        return MalProductUtilTest.col(QueryServiceHelper.query("mal_order", "number", new QFilter[]{filter}), "number");
    }

    private static QFilter view() {
        return MalAuthorityUtils.getMalOrderViewAuthorityFilter(USER, "org", "mal_order");
    }

    @Test
    public void viewFilterFollowsTheBusinessPersonRules() {
        // With no business-person record only the user's own order O1 passes, although O3 sits in
        // the permitted org.
        assertEquals(asList("O1"), seen(view()));
        DynamicObject person = save("mal_bizperson", "user", USER_ID, "status", "C", "enable", "1", "creatorcontrol", true, "orgcontrol", false);
        // no bill creator yet: the empty reference reads as 0 and is skipped
        assertEquals(asList("O1"), seen(view()));
        entry(person, "billcreator", "fbasedataid", obj("bos_user", "id", 2002L));
        save(person);
        // With creator control on, orders created by a listed bill creator join: O2 of user 2002.
        assertEquals(asList("O1", "O2"), seen(view()));
        person.set("creatorcontrol", false);
        person.set("orgcontrol", true);
        save(person);
        // Turning creator control off keeps O2, and org control adds O3, the order at the
        // permitted org ORG_ID.
        assertEquals(asList("O1", "O2", "O3"), seen(view()));
        person.set("orgcontrol", false);
        save(person);
        assertEquals(asList("O1", "O2", "O3"), seen(view()));
        // With the switch off, or when the permission result says all orgs, no filter is returned
        // at all.
        filterOn(false);
        assertNull(view());
        filterOn(true);
        PermissionServiceHelper.setAllPermOrgs(USER_ID, new HasPermOrgResult(true, Collections.emptyList()));
        assertNull(view());
        // another user's filter follows that user's orgs, not the session user's
        PermissionServiceHelper.setAllPermOrgs(3003L, new HasPermOrgResult(false, asList(ORG_ID)));
        assertEquals(asList("O3", "O4"), seen(MalAuthorityUtils.getMalOrderViewAuthorityFilter("3003", "org", "mal_order")));
    }

    @Test
    public void permAndBdCtrlFilterFollowsTheParameter() {
        PermFilterUtil.setBdCtrlField("mal_order", "org");
        // With the switch on this filter also lets through only O1; with it off, it gives O3, the
        // order at the permitted org, instead.
        assertEquals(asList("O1"), seen(MalAuthorityUtils.getMalOrderPermAndBdCtrlFilter(USER, "org", "mal_order")));
        filterOn(false);
        assertEquals(asList("O3"), seen(MalAuthorityUtils.getMalOrderPermAndBdCtrlFilter(USER, "org", "mal_order")));
    }
}
