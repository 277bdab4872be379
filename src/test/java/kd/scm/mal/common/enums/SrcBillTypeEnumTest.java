/*
 * Checks that fromVal maps a stored bill type value to its constant and falls back to UNKNOW for
 * any unknown value.
 */
package kd.scm.mal.common.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SrcBillTypeEnumTest {

    @Test
    public void fromValGivesTheTypeOrUnknown() {
        assertEquals(SrcBillTypeEnum.PM_PURAPPLYBILL, SrcBillTypeEnum.fromVal("pm_purapplybill"));
        assertEquals(SrcBillTypeEnum.UNKNOW, SrcBillTypeEnum.fromVal("x"));
    }
}
