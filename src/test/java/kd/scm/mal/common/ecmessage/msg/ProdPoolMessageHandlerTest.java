/*
 * Checks how product-pool message handlers of CG, JD, JDPRO, SN and XY split SKUs between the
 * goods-init flow and status changes on existing goods. Each test seeds goods status rows with
 * status, records the platform's init flow, runs one mixed batch and then asserts both the SKUs
 * passed to the flow and the resulting states read through state. JD and XY also page through SKUs
 * via the stubbed page API.
 */
package kd.scm.mal.common.ecmessage.msg;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.mal.common.ecmessage.EcMessageTestBase;
import kd.scm.mal.common.ecmessage.msg.cg.CgProdPoolMessageHadler;
import kd.scm.mal.common.ecmessage.msg.jd.JdProdPoolMessageHadler;
import kd.scm.mal.common.ecmessage.msg.sn.SnProdPoolMessageHadler;
import kd.scm.mal.common.ecmessage.msg.xy.XyProdPoolMessageHadler;

public class ProdPoolMessageHandlerTest extends EcMessageTestBase {

    /**
     * Saves a mall goods record for the SKU and platform, plus a status row whose ecstatus and
     * saleable both start at the given state.
     */
    private static DynamicObject status(EcPlatformEnum platform, String sku, String state) {
        DynamicObject goods = save("pbd_mallgoods", "number", sku, "source", platform.getVal());
        return save("pbd_mallgoods_status", "mallgoods", goods, "ecstatus", state, "saleable", state);
    }

    /**
     * Joins ecstatus and saleable, so "11" means both fields are 1 and "00" means both are 0.
     */
    private static String state(DynamicObject status) {
        DynamicObject stored = load("pbd_mallgoods_status", status.get("id"));
        return stored.getString("ecstatus") + stored.getString("saleable");
    }

    // a page holds one SKU: pageNum followed by pageNo
    private static void pages() {
        // The JD and XY tests expect "G1" for page_num 'G', so the handlers request that page with
        // pageNo 1.
        ApiAccessor.register("SRM_JD_GOODS_getSkuByPage", in -> Collections.singletonList(
                "" + ((Map<?, ?>) in).get("pageNum") + ((Map<?, ?>) in).get("pageNo")));
    }

    @Test
    public void cgPoolResyncsAAndMAndTakesOthersOff() {
        record("SRM_CG_GOODS_INIT_SUB");
        DynamicObject c = status(CG, "C", "1");
        assertTrue(new CgProdPoolMessageHadler().doExcute(msgs(CG, "1", "skuId:'A',state:'a'",
                "1", "skuId:'B',state:'M'", "1", "skuId:'C',state:'D'")));
        assertFlow("SRM_CG_GOODS_INIT_SUB", "A", "B");
        assertEquals("00", state(c));
    }

    @Test
    public void jdPoolAddsAndSetsStatesIncludingPages() {
        record("SRM_JD_GOODS_INIT_SUB");
        pages();
        DynamicObject c = status(JD, "C", "0"), d = status(JD, "D", "1"), h1 = status(JD, "H1", "1");
        assertTrue(new JdProdPoolMessageHadler().doExcute(msgs(JD, "6", "skuId:'A',state:'1'", "16", "skuId:'B'",
                "4", "skuId:'C',state:'1'", "6", "skuId:'D',state:'2'", "1", "page_num:'G',state:'1'", "1", "page_num:'H',state:'0'")));
        assertFlow("SRM_JD_GOODS_INIT_SUB", "A", "B", "G1");
        assertEquals("11", state(c));
        assertEquals("00", state(d));
        assertEquals("00", state(h1));
    }

    @Test
    public void jdProUsesJdProFlowAndGoods() {
        record("SRM_JDPRO_GOODS_INIT_SUB");
        DynamicObject pro = status(JDPRO, "B", "1"), jd = status(JD, "B", "1");
        assertTrue(new JdProdPoolMessageHadler().doExcute(msgs(JDPRO, "6", "skuId:'A',state:'1'", "4", "skuId:'B',state:'0'")));
        assertFlow("SRM_JDPRO_GOODS_INIT_SUB", "A");
        assertEquals("00", state(pro));
        assertEquals("11", state(jd));
    }

    @Test
    public void snPoolInitsZeroAndThreeAndSetsOthers() {
        record("SRM_SN_GOODS_INIT_SUB");
        DynamicObject c = status(SN, "C", "0"), d = status(SN, "D", "1");
        assertTrue(new SnProdPoolMessageHadler().doExcute(msgs(SN, "1", "cmmdtyCode:'A',status:'0'", "1", "cmmdtyCode:'B',status:'3'",
                "1", "cmmdtyCode:'C',status:'1'", "1", "cmmdtyCode:'D',status:'2'")));
        assertFlow("SRM_SN_GOODS_INIT_SUB", "A", "B");
        assertEquals("11", state(c));
        assertEquals("00", state(d));
    }

    @Test
    public void xyPoolAddsChangedAndStatusSkus() {
        record("SRM_XY_GOODS_INIT_SUB");
        pages();
        DynamicObject d = status(XY, "D", "1");
        assertTrue(new XyProdPoolMessageHadler().doExcute(msgs(XY, "6", "skuId:'A',state:'1'", "16", "skuId:'B'", "4", "skuId:'C'",
                "6", "skuId:'D',state:'3'", "1", "page_num:'G',state:'1'")));
        assertFlow("SRM_XY_GOODS_INIT_SUB", "A", "B", "C", "G1");
        assertEquals("00", state(d));
    }
}
