/*
 * Checks which org service MalOrgServiceFactory returns and how each variant resolves demand,
 * purchase, inventory, settle, owner and expense orgs for a user. Before each test, org relations
 * are cleared and USER_ID is given permission on orgs 101 and ORG_ID. The four org-type relations
 * stored in bos_org_typerelation decide the variant, and org relations added through
 * OrgUnitServiceHelper drive the delegated results.
 */
package kd.scm.mal.common.org;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DataStore;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.enums.OrgTypeEnum;
import kd.scm.mal.common.MalTestBase;
import kd.scm.mal.common.org.impl.MalEasOrgService;
import kd.scm.mal.common.org.impl.MalOrgService;

public class MalOrgServiceFactoryTest extends MalTestBase {

    private static final String ADMIN = OrgTypeEnum.ADMINISTRATIVE.getVal();
    private static final String PUR = OrgTypeEnum.PURCHASE.getVal();
    private static final String INV = OrgTypeEnum.INVENTORY.getVal();
    private static final String ACC = OrgTypeEnum.ACCOUNTING.getVal();
    /**
     * All four type relations must exist for the delegated service; RELATIONS is indexed so one
     * can be left out.
     */
    private static final String[][] RELATIONS = {{ADMIN, PUR}, {INV, ACC}, {PUR, ACC}, {INV, PUR}};

    @Before
    public void orgs() {
        OrgUnitServiceHelper.clearOrgRelations();
        // False means the user does not hold every org, so the two listed ids are the permitted
        // ones.
        PermissionServiceHelper.setAllPermOrgs(USER_ID, new HasPermOrgResult(false, Arrays.asList(101L, ORG_ID)));
    }

    /**
     * Clears stored data and saves every relation except the one at index skipped. Passing -1
     * saves all four.
     */
    private static void typeRelations(int skipped) {
        DataStore.clear();
        for (int i = 0; i < RELATIONS.length; i++) {
            if (i != skipped) {
                save("bos_org_typerelation", "fromtype", RELATIONS[i][0], "totype", RELATIONS[i][1]);
            }
        }
    }

    @Test
    public void allFourTypeRelationsGiveTheDelegatedServiceAnyMissingThePlainOne() {
        typeRelations(-1);
        assertEquals(MalEasOrgService.class, MalOrgServiceFactory.getMalOrgService().getClass());
        // Leaving out any single relation, whichever it is, falls back to the plain service.
        for (int skipped = 0; skipped < RELATIONS.length; skipped++) {
            typeRelations(skipped);
            assertEquals(MalOrgService.class, MalOrgServiceFactory.getMalOrgService().getClass());
        }
    }

    @Test
    public void withoutDelegationEachPermittedOrgPlaysEveryRole() {
        // With no relations stored, demand, purchase and inventory lists all equal the permitted
        // orgs. Settle and owner lists just return the org passed in, and the first three defaults
        // are ORG_ID rather than the first listed org 101.
        IMalOrgService service = MalOrgServiceFactory.getMalOrgService();
        assertEquals(Arrays.asList(101L, ORG_ID), service.getDemandOrgList(USER_ID));
        assertEquals(Arrays.asList(101L, ORG_ID), service.getPurchaseOrgList(USER_ID));
        assertEquals(Arrays.asList(101L, ORG_ID), service.getInvOrgList(USER_ID));
        assertEquals(Collections.singletonList(300L), service.getSettleOrgList(USER_ID, 300L));
        assertEquals(Collections.singletonList(400L), service.getOwnerOrgList(USER_ID, 400L));
        assertEquals(Long.valueOf(ORG_ID), service.getDefaultDemandOrgByUser(USER_ID));
        assertEquals(Long.valueOf(ORG_ID), service.getDefaultPurchaseOrg(USER_ID));
        assertEquals(Long.valueOf(ORG_ID), service.getDefaultInvOrg(USER_ID));
        assertEquals(Long.valueOf(300L), service.getDefaultSettleOrg(USER_ID, 300L));
        assertEquals(Long.valueOf(400L), service.getDefaultOwnerOrg(USER_ID, 400L));
    }

    @Test
    public void aUserWithEveryOrgGetsAllOrgsOfThePlatform() {
        save("bos_org", "id", 101L);
        save("bos_org", "id", ORG_ID);
        // True with an empty list stands for permission on every org, so the lists come from all
        // bos_org records saved above.
        PermissionServiceHelper.setAllPermOrgs(3003L, new HasPermOrgResult(true, Collections.emptyList()));
        IMalOrgService service = MalOrgServiceFactory.getMalOrgService();
        assertEquals(Arrays.asList(101L, ORG_ID), service.getInvOrgList(3003L));
        assertEquals(Long.valueOf(ORG_ID), service.getDefaultDemandOrgByUser(3003L));
    }

    @Test
    public void withDelegationOrgsFollowTheRelations() {
        typeRelations(-1);
        // Trace: demand orgs 101 and ORG_ID lead to purchase orgs 200 and 201, with the duplicate
        // 200 kept once. Inventory orgs 300 and 301 point to those, inventory 301 settles to 400,
        // and the owner list for 400 is 500 and 501. The default purchase org is 200, the default
        // inventory org is 300, and owner 501 is kept as its own default.
        OrgUnitServiceHelper.addOrgRelation(ADMIN, 101L, PUR, 200L, false);
        OrgUnitServiceHelper.addOrgRelation(ADMIN, ORG_ID, PUR, 201L, false);
        OrgUnitServiceHelper.addOrgRelation(ADMIN, ORG_ID, PUR, 200L, false);
        OrgUnitServiceHelper.addOrgRelation(INV, 300L, PUR, 200L, false);
        OrgUnitServiceHelper.addOrgRelation(INV, 301L, PUR, 201L, false);
        OrgUnitServiceHelper.addOrgRelation(INV, 301L, ACC, 400L, false);
        OrgUnitServiceHelper.addOrgRelation(PUR, 200L, ACC, 500L, false);
        OrgUnitServiceHelper.addOrgRelation(PUR, 201L, ACC, 501L, false);
        IMalOrgService service = MalOrgServiceFactory.getMalOrgService();
        assertEquals(Arrays.asList(101L, ORG_ID), service.getDemandOrgList(USER_ID));
        assertEquals(Arrays.asList(200L, 201L), service.getPurchaseOrgList(USER_ID));
        assertEquals(Arrays.asList(300L, 301L), service.getInvOrgList(USER_ID));
        assertEquals(Collections.singletonList(400L), service.getSettleOrgList(USER_ID, 301L));
        assertEquals(Arrays.asList(500L, 501L), service.getOwnerOrgList(USER_ID, 400L));
        assertEquals(Long.valueOf(ORG_ID), service.getDefaultDemandOrgByUser(USER_ID));
        assertEquals(Long.valueOf(200L), service.getDefaultPurchaseOrg(USER_ID));
        assertEquals(Long.valueOf(300L), service.getDefaultInvOrg(USER_ID));
        assertEquals(Long.valueOf(400L), service.getDefaultSettleOrg(USER_ID, 301L));
        assertEquals(Long.valueOf(501L), service.getDefaultOwnerOrg(USER_ID, 501L));
    }

    @Test
    public void selectDefaultAndExpenseOrg() {
        // getSelectDefault keeps the given id when it is listed, otherwise takes the first entry,
        // and gives 0 for an empty list.
        IMalOrgService service = new MalOrgService();
        assertEquals(Long.valueOf(2L), service.getSelectDefault(Arrays.asList(1L, 2L), 2L));
        assertEquals(Long.valueOf(1L), service.getSelectDefault(Arrays.asList(1L, 2L), 3L));
        assertEquals(Long.valueOf(0L), service.getSelectDefault(Collections.emptyList(), 3L));
        assertEquals(Long.valueOf(0L), service.getDefaultExpenseOrg(400L));
        // An accounting-to-administrative relation added with false does not count, so the result
        // stays 0. Of two added with true, the first added (8) is returned.
        OrgUnitServiceHelper.addOrgRelation(ACC, 400L, ADMIN, 7L, false);
        assertEquals(Long.valueOf(0L), service.getDefaultExpenseOrg(400L));
        OrgUnitServiceHelper.addOrgRelation(ACC, 400L, ADMIN, 8L, true);
        OrgUnitServiceHelper.addOrgRelation(ACC, 400L, ADMIN, 9L, true);
        assertEquals(Long.valueOf(8L), service.getDefaultExpenseOrg(400L));
    }
}
