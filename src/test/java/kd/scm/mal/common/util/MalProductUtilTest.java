/*
 * Exercises MalProductUtil's static helpers against records built with the inherited save, obj,
 * entry and load helpers, one product area per test. The areas are sale-state checks, buy-blocking
 * messages, GoodsInfo building, cart handling, stock and prices, JD goods creation, pool queries,
 * platform and tax maps, goods sync and text formatting. The fake view records each message in
 * shown, col flattens rows to one field, and pool builds a product pool with its org rows.
 */
package kd.scm.mal.common.util;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static kd.scm.mal.common.util.MalProductUtil.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.StockEnum;
import kd.scm.mal.common.MalTestBase;
import net.sf.json.JSONObject;

public class MalProductUtilTest extends MalTestBase {

    private static final String SELF = EcPlatformEnum.ECPLATFORM_SELF.getVal();
    private static final String JD = EcPlatformEnum.ECPLATFORM_JD.getVal();
    private static final String XY = EcPlatformEnum.ECPLATFORM_XY.getVal();

    /**
     * JUnit builds a fresh test instance per test method, so each test starts with this list
     * empty.
     */
    private final List<String> shown = new ArrayList<>();

    /**
     * Records messages instead of showing them; the three-argument form joins message and detail
     * with a bar, so one string carries both.
     */
    private final IFormView view = new IFormView() {
        public void showMessage(String msg) {
            shown.add(msg);
        }

        public void showMessage(String msg, String detail, MessageTypes type) {
            shown.add(msg + "|" + detail);
        }
    };

    private static String id(DynamicObject o) {
        return o.getString("id");
    }

    /**
     * Reads one field of every row as text, in row order; the address and authority tests use it
     * too.
     */
    static List<String> col(List<DynamicObject> rows, String field) {
        List<String> res = new ArrayList<>();
        rows.forEach(r -> res.add(r.getString(field)));
        return res;
    }

    private static List<String> col(String entity, String field) {
        return col(QueryServiceHelper.query(entity, field, null), field);
    }

    /**
     * Saves a pool with the given mall status and visibility, adding one entryentity row per org
     * id; no ids leaves it with no org rows.
     */
    private static DynamicObject pool(DynamicObject goods, String status, boolean visible, Long... orgs) {
        DynamicObject pool = obj("pmm_prodpool", "goods", goods, "mallstatus", status, "isgoodvisible", visible);
        for (Long org : orgs) {
            entry(pool, "entryentity", "orgname", org);
        }
        return save(pool);
    }

    @Test
    public void stateChecksListGoodsNotOnSale() {
        DynamicObject g1 = save("pmm_prodmanage", "number", "N1", "source", SELF, "supplier", obj("bd_supplier", "mallstatus", "B"));
        DynamicObject g2 = save("pmm_prodmanage", "number", "N2", "source", SELF);
        DynamicObject g3 = save("pmm_prodmanage", "number", "N3", "source", SELF, "supplier", obj("bd_supplier", "mallstatus", "A"));
        String p1 = id(pool(g1, "B", false));
        String p2 = id(pool(g1, "A", false));
        String p3 = id(pool(g2, "A", false));
        String p4 = id(pool(g3, "B", false));
        String p5 = id(pool(g2, "A", false));
        List<String> goods = asList(" " + id(g1), id(g2), id(g3));
        // Mall status B is on sale and A off sale, as the message tests show. Only N2 has no
        // on-sale pool, so it alone is listed, and only once despite its two pools.
        assertEquals(asList("N2"), checkProdMalStates(goods));
        // Goods without a supplier (N2) or whose supplier is at A (N3) are listed; g1's supplier
        // is at B.
        assertEquals(asList("N2", "N3"), checkProdSupplierStates(goods));
        // Checked by pool id, N3 is listed through its supplier although p4 is on sale, N2 appears
        // once for p3 and p5, and g1 is left out despite off-sale p2; each number gets a +1
        // suffix.
        assertEquals(asList("N2+1", "N3+1"), checkProdMalStatesWithSource(asList(p1, p2, p3, p4, p5)));
    }

    @Test
    public void oneProductNotSoldHereOrOffSale() {
        DynamicObject g = save("pmm_prodmanage", "number", "N1", "name", "Pen", "source", SELF, "status", "C");
        List<Long> ids = asList(g.getLong("id"));
        DynamicObject pool = pool(g, "B", false, 200L);
        // The only pool is on sale but hidden and lists org 200 only, so ORG_ID gets the
        // not-sellable message as the map key, with an empty value.
        assertEquals(singletonMap("商品在当前组织中不可售，无法加入购物车，请联系企业采购运营专员处理。", ""),
                checkProdStatusAndOrg(ids, "addcart", ORG_ID));
        entry(pool, "entryentity", "orgname", ORG_ID);
        save(pool);
        assertTrue(checkProdStatusAndOrg(ids, "addcart", ORG_ID).isEmpty());
        // Taking the pool off sale raises the off-shelf message; setMsgView returns true when it
        // showed one.
        pool.set("mallstatus", "A");
        save(pool);
        assertTrue(setMsgView(view, ids, "addcart"));
        assertEquals(asList("商品已下架，无法加入购物车，请联系企业采购运营专员处理。"), shown);
    }

    @Test
    public void batchShowsOrgMessageFirstThenStatusMessage() {
        DynamicObject g1 = save("pmm_prodmanage", "number", "N1", "name", "Pen", "source", SELF, "status", "C");
        DynamicObject g2 = save("pmm_prodmanage", "number", "N2", "name", "Ink", "source", SELF, "status", "C");
        List<Long> ids = asList(g1.getLong("id"), g2.getLong("id"));
        DynamicObject p1 = pool(g1, "B", false, 200L);
        DynamicObject p2 = pool(g2, "A", true);
        // Each call shows at most one message: this one shows only the org message for N1, whose
        // pool is hidden and lists org 200 only.
        assertTrue(setMsgView(view, ids, "settle", ORG_ID));
        p1.set("isgoodvisible", true);
        save(p1);
        // Once visible, N1's pool is sold to ORG_ID, so this call moves on to the off-shelf
        // message for N2.
        assertTrue(setMsgView(view, ids, "settle", ORG_ID));
        p2.set("mallstatus", "B");
        save(p2);
        // With both pools on sale and N1 visible, nothing is shown and the result is false.
        assertFalse(setMsgView(view, ids, "settle", ORG_ID));
        assertEquals(asList("部分商品在当前组织中不可售，无法下单，请联系企业采购运营专员处理。|商品编码:N1     商品名称:Pen\n",
                "部分商品已下架，无法下单，请联系企业采购运营专员处理。|商品编码:N2     商品名称:Ink\n"), shown);
        // a good whose managed record is not audited gets its line too
        g1.set("status", "A");
        save(g1);
        shown.clear();
        // N1's pool is still on sale and visible, so only the managed record's status A puts it in
        // the off-shelf list; N2 is no longer listed.
        assertTrue(setMsgView(view, ids, "settle", ORG_ID));
        assertEquals(asList("部分商品已下架，无法下单，请联系企业采购运营专员处理。|商品编码:N1     商品名称:Pen\n"), shown);
    }

    @Test
    public void productInfoIsAlwaysSelfOperated() {
        String id = id(save("pmm_prodmanage", "number", "N1", "source", JD, "supplier", obj("bd_supplier", "name", "S"),
                "category", obj("mdr_goodsclass", "number", "C1", "name", "Pens"), "thumbnail", "t.png", "centralpurtype", "2",
                "shopprice", new BigDecimal("3"), "taxprice", new BigDecimal("2")));
        // The source comes out as SELF although the record says JD; supplier and category are read
        // as the supplier name and the category number and name.
        GoodsInfo info = getProductInfo(load("pmm_prodmanage", id));
        assertEquals(asList(id, "N1", SELF, "S", "C1", "Pens", "t.png", "2", new BigDecimal("3"), new BigDecimal("2")),
                asList(info.getProductId(), info.getProductNumber(), info.getProductSource(), info.getSupplier(),
                        info.getCategoryNumber(), info.getCategoryName(), info.getProductImgPath(), info.getCentralpurtype(),
                        info.getShopPrice(), info.getTaxPrice()));
    }

    @Test
    public void detailFromJsonTakesLanguageThenChineseNames() {
        // The en_US context language picks the name Pen, while the supplier name, which has only
        // zh_CN, falls back to Chinese.
        RequestContext.get().setLang("en_US");
        GoodsInfo info = getProductInfo4Detail(JSONObject.fromObject("{id:'5',number:'N1',source:'1',content_tag:'',"
                + "content:'C',specification_tag:'ST',specification:'S',guarantee:'G',packinglist:'P',thumbnail:'T',picture1:'1',"
                + "picture2:'2',picture3:'3',picture4:'4',centralpurtype:'1',supplier:{name:{zh_CN:'供'}},shopprice:2,taxprice:3,"
                + "taxrate:13,unit:{id:7},price:1.5,name:{zh_CN:'笔',en_US:'Pen'},model:{}}"));
        // The empty content_tag falls back to content C, while the non-empty specification_tag ST
        // wins over S; the empty model object gives null.
        assertEquals(asList("C", "ST", "供", "Pen", null, "7", new BigDecimal("1.5")), asList(info.getProductDetail(),
                info.getSpecification(), info.getSupplier(), info.getProductName(), info.getProductModel(),
                info.getProductUnitID(), info.getPrice()));
        // Whole JSON numbers come back with one decimal place, and BigDecimal equality compares
        // scale, so 2.0 rather than 2 is expected.
        assertEquals(asList("G", "P", "T", "1", "2", "3", "4", "1", new BigDecimal("2.0"), new BigDecimal("3.0"), new BigDecimal("13.0")),
                asList(info.getGuarantee(), info.getPackinglist(), info.getProductImgPath(), info.getPicture1(), info.getPicture2(),
                        info.getPicture3(), info.getPicture4(), info.getCentralpurtype(), info.getShopPrice(), info.getTaxPrice(),
                        info.getTaxRate()));
    }

    @Test
    public void detailFromDataSetGroupsAttributesInEntryOrder() {
        DynamicObject color = obj("pbd_prodattribute", "id", 11L, "name", "颜色", "prodattributegroup", obj("g", "id", 1L, "name", "外观"));
        DynamicObject size = obj("pbd_prodattribute", "id", 12L, "name", "尺寸", "prodattributegroup", obj("g", "id", 2L, "name", "规格"));
        DynamicObject g = obj("pmm_prodmanage", "number", "N1", "content_tag", "CT", "supplier", obj("bd_supplier", "name", "S"),
                "unit", obj("bd_measureunits", "id", 7L));
        // Rows are added out of seq order (3, 2, 1), with both colour rows under group 1 and the
        // size row under group 2.
        entry(g, "prodattributeentry", "seq", 3, "prodattribute", size, "prodattributevalue", obj("v", "id", 23L, "name", "Big"));
        entry(g, "prodattributeentry", "seq", 2, "prodattribute", color, "prodattributevalue", obj("v", "id", 22L, "name", "Blue"));
        entry(g, "prodattributeentry", "seq", 1, "prodattribute", color, "prodattributevalue", obj("v", "id", 21L, "name", "Red"));
        save(g);
        GoodsInfo info = getProductInfo4Detail(QueryServiceHelper.queryDataSet("t", "pmm_prodmanage", DETAILSELECTFEILDS,
                new QFilter[]{new QFilter("id", "=", g.get("id"))}, null));
        assertEquals(asList("N1", "CT", "S", "7", StockEnum.SALE.getName()), asList(info.getProductNumber(),
                info.getProductDetail(), info.getSupplier(), info.getProductUnitID(), info.getStockState()));
        // Groups are keyed by group id, then attribute id, and values follow seq order: Red (seq
        // 1) comes before Blue (seq 2).
        assertEquals("{1={11=[Red, Blue]}, 2={12=[Big]}}", info.getAttributeMap().toString());
        // a good with no attribute rows reads its empty attribute references as 0
        String plain = id(save("pmm_prodmanage", "number", "N2"));
        assertEquals("N2", getProductInfo4Detail(QueryServiceHelper.queryDataSet("t", "pmm_prodmanage", DETAILSELECTFEILDS,
                new QFilter[]{new QFilter("id", "=", plain)}, null)).getProductNumber());
    }

    @Test
    public void cartRowsOfTheUserAreCountedAndDeleted() {
        save("mal_shopcartbill", "person", USER_ID, "goods", 1L, "org", 0L, "qty", 3, "remark", "J1");
        save("mal_shopcartbill", "person", USER_ID, "goods", 1L, "org", ORG_ID, "qty", 2);
        save("mal_shopcartbill", "person", USER_ID, "goods", 1L, "org", 200L, "qty", 4, "remark", "J1");
        save("mal_shopcartbill", "person", USER_ID, "goods", 2L, "org", 0L, "qty", 1);
        save("mal_shopcartbill", "person", 2002L, "goods", 1L, "org", 0L, "qty", 5, "remark", "J1");
        save("mal_shopcartbill", "person", USER_ID, "goods", 2L, "org", 200L, "qty", 6, "remark", "J2");
        // The deletions below show that the cart scope is the current user's rows at org 0 or
        // ORG_ID, so the count 6 is the quantity sum 3 + 2 + 1.
        assertEquals(6, getCartNumber());
        // Deleting goods 1 removes the user's in-scope rows (quantities 3 and 2) but keeps the org
        // 200 row and user 2002's row.
        deleteCartProds(asList(1L));
        assertEquals(asList("4", "1", "5", "6"), col("mal_shopcartbill", "qty"));
        // A null list removes every remaining in-scope row, here the quantity-1 row.
        deleteCartProds(null);
        assertEquals(asList("4", "5", "6"), col("mal_shopcartbill", "qty"));
        // The JD deletion matches by remark whatever the org: the user's org 200 J1 row goes, user
        // 2002's J1 row stays, and null then removes the user's last row, J2.
        deleteCartProds4Jd(asList("J1"));
        assertEquals(asList("5", "6"), col("mal_shopcartbill", "qty"));
        deleteCartProds4Jd(null);
        assertEquals(asList("5"), col("mal_shopcartbill", "qty"));
    }

    @Test
    public void stockAndPrices() {
        save("pmm_inventory", "goods", 1L, "unit", 7L, "availableqty", new BigDecimal("5"));
        save("pmm_inventory", "goods", 2L, "unit", 7L, "availableqty", new BigDecimal("8"));
        // Blank and unknown goods ids are left out of the map rather than mapped to zero.
        assertEquals(singletonMap("1", new BigDecimal("5")), getAvailableqty(asList("1", "", "3")));
        assertEquals(new BigDecimal("8"), getAvailableqty("2", "7"));
        assertEquals(BigDecimal.ZERO, getAvailableqty("2", "8"));
        save("pbd_goods", "number", "N1", "shopprice", new BigDecimal("9.9"));
        assertEquals(singletonMap("N1", new BigDecimal("9.9")), getMalProdPrice(asList("N1", "N2")));
    }

    @Test
    public void saveJdGoodsCreatesOnlyMissingNumbers() {
        // With the jdunit parameter null, the new goods gets unit id 11, as asserted below.
        SystemParamServiceHelper.setBillParameter("mal_order", "jdunit", null);
        String j1 = id(save("pbd_goods", "number", "J1", "source", JD));
        save("pbd_goods", "number", "J2", "source", SELF);
        // Only numbers with no JD-source goods are created: J1 reuses its id, while J2 exists only
        // as self-operated goods and gets a new JD record, three goods in all.
        Map<String, String> res = saveJdGoods(asList("J1", "J2"), singletonMap("J2", "Pen"), singletonMap("J2", "p.png"));
        assertEquals(j1, res.get("J1"));
        DynamicObject j2 = load("pbd_goods", res.get("J2"));
        assertEquals(asList("J2", "Pen", "p.png", "11", JD, "B"), asList(j2.getString("number"), j2.getString("name"),
                j2.getString("thumbnail"), j2.getString("unit_id"), j2.getString("source"), j2.getString("mallstatus")));
        assertEquals(3, QueryServiceHelper.query("pbd_goods", "id", null).size());
    }

    @Test
    public void recieptInfoOfOwnAddressOnly() {
        String own = id(save("mal_address", "creator", USER_ID, "name", "Li", "phone", "138", "jdaddressnum", "1_2_3", "address", 9L));
        Map<String, String> info = getRecieptInfo(own);
        assertEquals(asList("Li", "138", "1_2_3", "9"), asList(info.get("receiptname"), info.get("receiptphone"),
                info.get("receiptjdadress"), info.get("admindivisionId")));
        // An address created by another user is refused with KDBizException.
        String other = id(save("mal_address", "creator", 2002L));
        assertThrows(KDBizException.class, () -> getRecieptInfo(other));
    }

    @Test
    public void poolsAndIdsSoldToTheOrg() {
        DynamicObject g1 = save("pmm_prodmanage", "number", "N1");
        DynamicObject g2 = save("pmm_prodmanage", "number", "N2");
        DynamicObject g3 = save("pmm_prodmanage", "number", "N3");
        DynamicObject g4 = save("pmm_prodmanage", "number", "N4");
        pool(g1, "B", true);
        pool(g2, "B", false, ORG_ID, 200L);
        pool(g3, "B", false, 200L);
        pool(g4, "A", true);
        // The default query keeps the visible pools and N2's, which lists ORG_ID, but not N3's,
        // which lists only org 200; mall status A does not exclude N4.
        assertEquals(asList("N1", "N2", "N4"), col(getProdPools(null, "goods.number num"), "num"));
        // With false every pool comes back, N2 twice, once per org row.
        assertEquals(asList("N1", "N2", "N2", "N3", "N4"), col(getProdPools(null, "goods.number num", false), "num"));
        // For org 200, g1 (visible) and g2, g3 (listing 200) are kept, while g4 is dropped
        // although visible, its pool being off sale.
        assertEquals(asList(g1.getLong("id"), g2.getLong("id"), g3.getLong("id")),
                getProdIdsByOrg(asList(g1.getLong("id"), g2.getLong("id"), g3.getLong("id"), g4.getLong("id")), 200L));
    }

    @Test
    public void bizConfigExistsWhenEnabledAndAudited() {
        save("pmm_bizconfig", "enable", "0", "status", "C");
        // An enabled flag of 0 hides an audited config.
        assertFalse(isMalBizConfigExist());
        save("pmm_bizconfig", "enable", "1", "status", "C");
        assertTrue(isMalBizConfigExist());
    }

    @Test
    public void platformOfGoodsFromManagedThenMallGoods() {
        long m1 = save("pbd_mallgoods", "source", JD, "status", "C", "enable", "1").getLong("id");
        long m2 = save("pbd_mallgoods", "source", XY, "status", "C", "enable", "1").getLong("id");
        long m3 = save("pbd_mallgoods", "source", XY, "status", "A", "enable", "1").getLong("id");
        save("pmm_prodmanage", "id", m1, "source", SELF);
        // A managed goods record with the same id wins: m1 maps to SELF although its mall goods
        // says JD.
        assertEquals(singletonMap(m1, SELF), getGoodsId2PlatformMap(asList(m1)));
        Map<Long, String> expected = new HashMap<>();
        expected.put(m1, JD);
        expected.put(m2, XY);
        // Otherwise the mall goods' source is used, and m3, whose status is A, is left out.
        assertEquals(expected, getGoodsId2PlatformMap(asList(m1, m2, m3)));
    }

    @Test
    public void taxratesOfEnabledVat() {
        DynamicObject vat = obj("bd_taxcategory", "number", "001");
        long id = save("bd_taxrate", "taxcategoryid", vat, "enable", "1", "taxrate", new BigDecimal("13.00")).getLong("id");
        save("bd_taxrate", "taxcategoryid", vat, "enable", "0", "taxrate", new BigDecimal("9"));
        save("bd_taxrate", "taxcategoryid", obj("bd_taxcategory", "number", "002"), "enable", "1", "taxrate", new BigDecimal("6"));
        // Only enabled rates of category 001 are mapped; the key is 13 at scale 0, since
        // BigDecimal equality compares scale and the stored rate was 13.00.
        assertEquals(singletonMap(new BigDecimal("13"), id), getTaxrate2TaxrateIdMap());
    }

    @Test
    public void onlyGoodsOfRunningPlatformsBecomeManaged() {
        DynamicObject sup = save("bd_malsupplier", "name", "JS");
        save("pmm_ecadmit", "platform", JD, "openstatus", "2", "enable", "1", "malsupplier", sup,
                "standard", obj("bd_standard", "id", 3L), "currency", obj("bd_currency", "id", 1L));
        save("pmm_ecadmit", "platform", XY, "openstatus", "1", "enable", "1", "malsupplier", sup);
        save("pmm_ecadmit", "platform", SELF, "openstatus", "2", "enable", "1", "malsupplier", sup);
        DynamicObject grp = obj("mdr_goodsclass", "id", 8L, "number", "G8");
        long jd = save("pbd_mallgoods", "number", "M1", "source", JD, "status", "C", "enable", "1", "group", grp).getLong("id");
        long xy = save("pbd_mallgoods", "number", "M2", "source", XY, "status", "C", "enable", "1").getLong("id");
        long self = save("pbd_mallgoods", "number", "M3", "source", SELF, "status", "C", "enable", "1").getLong("id");
        // Only the JD goods becomes managed: XY's admission has openstatus 1, and the SELF goods
        // is skipped even though its admission has openstatus 2.
        assertEquals(1, syncEcGoodsToGoodsManage(new HashSet<>(asList(jd, xy, self))).length);
        assertEquals(asList(String.valueOf(jd)), col("pmm_prodmanage", "id"));
        DynamicObject p = load("pmm_prodmanage", jd);
        // Number and source come from the mall goods, the supplier from the admission's
        // malsupplier, the category from the group, standard and currency from the admission, and
        // mall status is B.
        assertEquals(asList("M1", JD, "JS", "G8", "3", "1", "B"), asList(p.getString("number"), p.getString("source"),
                p.getString("supplier.name"), p.getString("category.number"), p.getString("standard"), p.getString("curr"),
                p.getString("mallstatus")));
    }

    @Test
    public void textHelpers() {
        // Below 1000 the value is printed without trailing zeros; up to 9999 it is floored to
        // thousands plus a sign, e.g. 3456 gives 3000+; from 10000 it counts whole 万, e.g. 45678
        // gives 4万+.
        String[][] bands = {{"120.50", "120.5"}, {"1000", "1000+"}, {"3456", "3000+"}, {"9999", "9000+"},
                {"10000", "1万+"}, {"45678", "4万+"}, {"100000", "10万+"}};
        for (String[] band : bands) {
            assertEquals(band[1], getSalesDesc(new BigDecimal(band[0])));
        }
        assertEquals(asList(true, false, true, false, true, false), asList(isAllNumber("-12"), isAllNumber("1a"),
                HasDigit("a1"), HasDigit("ab"), isContainChinese("ab中"), isContainChinese("ab")));
        assertEquals("A,B", formatProdNumber(asList("A", "B")));
        // With showgoodsnumber on, the number is appended in full-width brackets; with it off, the
        // name stands alone.
        SystemParamServiceHelper.setBillParameter("pbd_paramconfig", "showgoodsnumber", true);
        assertEquals("Pen（商品编码：N1）", contactProdNumber("Pen", "N1"));
        SystemParamServiceHelper.setBillParameter("pbd_paramconfig", "showgoodsnumber", false);
        assertEquals("Pen", contactProdNumber("Pen", "N1"));
        UrlService.setImageServerUrl("http://img/");
        // Relative paths get the image server prefix; an https URL is returned unchanged.
        assertEquals(asList("http://img/a.png", "https://x/a.png"), asList(getPictureUrl("a.png"), getPictureUrl("https://x/a.png")));
    }
}
