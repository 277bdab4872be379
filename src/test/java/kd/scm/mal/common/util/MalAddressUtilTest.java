/*
 * Runs MalAddressUtil's static lookups against records saved through the inherited helper. It
 * covers addresses of the current user only, admin divisions by id and full name with
 * whole-address text, and JD address numbers taken from a handler registered with ApiAccessor,
 * which validateJdOrderAddress then checks.
 */
package kd.scm.mal.common.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static kd.scm.mal.common.util.MalAddressUtil.*;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.mal.common.MalTestBase;

public class MalAddressUtilTest extends MalTestBase {

    /**
     * Saves a division whose full name joins its levels with underscores and returns its id as
     * text, the form the division-taking methods below accept.
     */
    private static String div(String fullname) {
        return save("bd_admindivision", "fullname", fullname).getString("id");
    }

    @Test
    public void addressesOfTheCurrentUser() {
        String d = div("广东省_深圳市_南山区");
        // User 2002's default address with the same whole address W1; the lookups below return
        // USER_ID's rows instead.
        save("mal_address", "creator", 2002L, "default", "1", "type", "A", "wholeaddress", "W1");
        Object w1 = save("mal_address", "creator", USER_ID, "default", "0", "type", "A", "wholeaddress", "W1").get("id");
        Object def = save("mal_address", "creator", USER_ID, "default", "1", "type", "A", "address", Long.valueOf(d)).get("id");
        assertEquals(def, getDefaultAddress().get("id"));
        assertEquals(Long.valueOf(d), getDefaultAdmindivisionId());
        assertEquals(w1, getAddressByWholeAddress("W1").get("id"));
        assertEquals(w1, queryAddressById((Long) w1).get("id"));
        assertEquals(def, getReceiptAddressDynByAddressNumber(d).get("id"));
        assertNull(getAddress("null"));
    }

    @Test
    public void divisionsAndWholeAddress() {
        String d1 = div("广东省_深圳市_南山区");
        String d2 = div("北京_北京市_朝阳区");
        div("上海_上海市_浦东新区");
        assertEquals(asList(d1, d2), MalProductUtilTest.col(batchGetAdmindivisionById(asList(d1, d2)), "id"));
        // Underscores are dropped from the full name and the street is appended; the unknown id 1
        // gives the street alone.
        assertEquals("广东省深圳市南山区科技路1号", getWholeAddress(d1, "科技路1号"));
        assertEquals("科技路1号", getWholeAddress("1", "科技路1号"));
        assertEquals(Long.parseLong(d2), getAddressIdByFullname("北京_北京市_朝阳区"));
        // Only an exact full-name match counts: the bare prefix 北京 gives 0.
        assertEquals(0L, getAddressIdByFullname("北京"));
    }

    @Test
    public void jdAddressNumbersAndValidation() {
        ApiAccessor.register("SRM_JD_ADDRESS_getJDAddressFromAddress", p -> ((String) ((Map<?, ?>) p).get("address")).contains("北京")
                ? "{provinceId:1,cityId:72,countyId:2799,townId:null}" : "{provinceId:19,cityId:1607,countyId:3155,townId:62118}");
        // True leaves out the town; false appends it, with the null town of the Beijing reply
        // written as 0.
        assertEquals(asList("19_1607_3155", "19_1607_3155_62118", "1_72_2799_0"),
                asList(getJdAdrNumFromApi("广东", true), getJdAdrNumFromApi("广东", false), getJdAdrNumFromApi("北京", false)));
        validateJdOrderAddress(div("北京_北京市_朝阳区"), "1_72_2800_0");
        validateJdOrderAddress("1", "");
        String gd = div("广东省_深圳市_南山区");
        assertThrows(KDBizException.class, () -> validateJdOrderAddress(gd, "19_1607_3156_0"));
    }
}
