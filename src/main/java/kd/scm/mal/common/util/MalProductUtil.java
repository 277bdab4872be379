/*
 * Static helpers for the mall's product, cart and ordering screens, all built on the platform
 * query, load, save and delete services against entities such as pmm_prodpool, pmm_prodmanage,
 * pbd_goods, pbd_mallgoods and mal_shopcartbill. Status checks filter goods by mall status and
 * organisation visibility; checkProdStatusAndOrg merges pool and managed-product queries into a
 * single title/detail message, which setMsgView hands to getIsView for display on a form. Mappers
 * turn rows or JSON into GoodsInfo, and lookups return stock, prices, cart totals, receipt
 * addresses and tax rates. The sync path takes mall goods with a running platform admission,
 * converts them to pmm_prodmanage records and saves them through the "ecsave" operation. Only the
 * logger and a field-list constant are shared, and several methods read the current user or
 * organisation from RequestContext.
 */
package kd.scm.mal.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.MalStatusEnum;
import kd.scm.common.enums.ProductSourceEnum;
import kd.scm.common.enums.StockEnum;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.ParamConfigUtil;
import kd.scm.malcore.enums.MallStatusEnum;
import kd.sdk.annotation.SdkDeprecated;

import net.sf.json.JSONObject;

/**
 * Holds only static methods and no per-call state, so calls can come in any order. Methods that
 * read RequestContext must run inside a request context that has a current user and organisation.
 */
public class MalProductUtil{
    /**
     * Used by setMsgView to record the organisation being checked and by syncEcGoodsToGoodsManage
     * to record the ids it receives and how many records it saved.
     */
    private static final Log log = LogFactory.getLog(MalProductUtil.class);
    /**
     * Comma-separated select list that covers every column getProductInfo4Detail(DataSet) reads
     * from its row, including the content_tag and specification_tag variants it prefers, plus
     * mallstatus. A query built from this list therefore feeds that mapper without missing fields.
     */
    public static final String DETAILSELECTFEILDS = "id,number,content,guarantee,packinglist,specification,thumbnail,"
            + "picture1,picture2,picture3,picture4,centralpurtype,supplier.name,shopprice,taxprice,taxrate,source,"
            + "mallstatus,unit.id,price,name,model,content_tag,specification_tag";
    
    /**
     * 检查商城状态，返回商城状态不为B的商品编码
     * @param prodIdList
     * 
     * @return
     */
    @Deprecated
    @SdkDeprecated
    public static List<String> checkProdMalStates(List<String> prodIdList) {
        // Inputs are strings that are trimmed and then parsed, so " 12 " is accepted but any
        // non-numeric id throws NumberFormatException before the query runs.
        List<String> prodNumberList = new ArrayList<>(prodIdList.size());
        List<String> removeProdNumbers = new ArrayList<>(prodIdList.size());
        List<Long> prodLongIdList = new ArrayList<>(prodIdList.size());
        prodIdList.forEach(id -> prodLongIdList.add(Long.valueOf(id.trim())));
        // Matches on the pool's goods reference (goods.id), not on the pool record id, so each
        // result row is a pool entry of one of the given goods.
        QFilter filter = new QFilter("goods.id", "in", prodLongIdList);
        DynamicObjectCollection dyoCol = QueryServiceHelper.query("pmm_prodpool", "goods.number,mallstatus",
                new QFilter[] { filter });
        // A goods number is collected once when any of its pool rows has a mall status other than
        // "B". It is also noted for removal when any row has "B". Example: rows (P1,"A"),
        // (P1,"B"), (P2,"C") collect [P1, P2], note [P1], and the method returns [P2].
        for (DynamicObject dyo : dyoCol) {
            if(!dyo.getString("mallstatus").equals("B") && !prodNumberList.contains(dyo.getString("goods.number"))){
                prodNumberList.add(dyo.getString("goods.number"));
            }
            if(dyo.getString("mallstatus").equals("B")){
                removeProdNumbers.add(dyo.getString("goods.number"));
            }
        }
        // The removal runs after the loop so the result does not depend on row order: a number is
        // returned only if none of its pool rows carries "B".
        prodNumberList.removeAll(removeProdNumbers);
        return prodNumberList;
    }


    @SdkDeprecated
    @Deprecated
    public static List<String> checkProdSupplierStates(List<String> prodIdList) {
        // Same collect-then-remove pattern as checkProdMalStates, but it tests the supplier's mall
        // status through goods.supplier.mallstatus.
        List<String> prodNumberList = new ArrayList<>(prodIdList.size());
        List<String> removeProdNumbers = new ArrayList<>(prodIdList.size());
        List<Long> prodLongIdList = new ArrayList<>(prodIdList.size());
        prodIdList.forEach(id -> prodLongIdList.add(Long.valueOf(id.trim())));
        QFilter filter = new QFilter("goods.id", "in", prodLongIdList);
        DynamicObjectCollection dyoCol = QueryServiceHelper.query("pmm_prodpool",
                "goods.number,mallstatus,goods.supplier.mallstatus", new QFilter[] { filter });
        for (DynamicObject dyo : dyoCol) {
            // "B".equals(...) tolerates a null supplier status, which counts as not "B". A goods
            // number with no supplier status is therefore kept unless another of its rows has "B".
            if(!"B".equals(dyo.getString("goods.supplier.mallstatus")) && !prodNumberList
                    .contains(dyo.getString("goods.number"))){
                prodNumberList.add(dyo.getString("goods.number"));
            }
            if("B".equals(dyo.getString("goods.supplier.mallstatus"))) {
                removeProdNumbers.add(dyo.getString("goods.number"));
            }
        }
        prodNumberList.removeAll(removeProdNumbers);
        return prodNumberList;
    }


    @SdkDeprecated
    @Deprecated
    public static List<String> checkProdMalStatesWithSource(List<String> prodIdList) {
        // Unlike the two methods above, ids are parsed without trimming and the filter below
        // matches the pool record id itself, not goods.id.
        List<String> prodNumberList = new ArrayList<>(prodIdList.size());
        List<Long> idList = new ArrayList<>(prodIdList.size());

        List<String> removeProdNumbers = new ArrayList<>(prodIdList.size());
        for(String str : prodIdList){
            idList.add(Long.parseLong(str));
        }
        QFilter filter = new QFilter("id", "in", idList);
        DynamicObjectCollection dyoCol = QueryServiceHelper.query("pmm_prodpool",
                "goods.source,goods.number,mallstatus,goods.supplier.mallstatus", new QFilter[] { filter });

        // Keys combine goods number and source as "number+source", so the same number from two
        // sources is tracked separately. A key is collected when either the mall status or the
        // supplier status differs from "B".
        for (DynamicObject dyo : dyoCol) {
            if((!dyo.getString("mallstatus").equals("B") || !"B"
                    .equals(dyo.getString("goods.supplier.mallstatus"))) && !prodNumberList
                    .contains(dyo.getString("goods.number") + "+" + dyo.getString("goods.source"))){
                prodNumberList.add(dyo.getString("goods.number") + "+" + dyo.getString("goods.source"));
            }
            // A key is removed only when one of its rows has both statuses equal to "B". Example:
            // N1 from source S with row (mall "B", supplier "B") is dropped. Row (mall "B",
            // supplier "A") keeps "N1+S".
            if(dyo.getString("mallstatus").equals("B") && "B"
                    .equals(dyo.getString("goods.supplier.mallstatus")) ){
                removeProdNumbers.add(dyo.getString("goods.number") + "+" + dyo.getString("goods.source"));
            }
        }
        prodNumberList.removeAll(removeProdNumbers);
        return prodNumberList;

    }
    
    /**
     *
     * 获取基本商品信息
     *
     * @return
     */
    public static GoodsInfo getProductInfo(DynamicObject dyo) {
        // Builds a list-card GoodsInfo from a product row. The row must include category.number
        // and category.name as well as supplier.name, because those are read by name.
        GoodsInfo productInfo = new GoodsInfo();
        productInfo.setProductId(dyo.getString("id"));
        productInfo.setProductNumber(dyo.getString("number"));
        productInfo.setProductImgPath(dyo.getString("thumbnail"));
        productInfo.setProductName(dyo.getString("name"));      
        productInfo.setProductModel(dyo.getString("model"));
        productInfo.setShopPrice(dyo.getBigDecimal("shopprice"));
        productInfo.setTaxPrice(dyo.getBigDecimal("taxprice"));
        productInfo.setProductSource(dyo.getString("source"));
        productInfo.setSupplier(dyo.getString("supplier.name"));
        // This call replaces the source set two lines above, so the returned product source is
        // always the PRODUCTSOURCE_SELF value, whatever the row holds.
        productInfo.setProductSource(ProductSourceEnum.PRODUCTSOURCE_SELF.getVal());
        //新增类别
        productInfo.setCategoryNumber(dyo.getString("category.number"));
        productInfo.setCategoryName(dyo.getString("category.name"));
        productInfo.setCentralpurtype(dyo.getString("centralpurtype"));
        return productInfo;
    }

    /**
     * 获取商品页面信息
     */
    @Deprecated
    @SdkDeprecated
    public static GoodsInfo getProductInfo4Detail(JSONObject prodInfoJO) {
        // Returns an empty GoodsInfo when the JSON is null; otherwise it copies every detail field
        // from the serialized product.
        GoodsInfo goodsInfo = new GoodsInfo();
        // 如果前台界面语言和国际化字段语言一致,则直接设置
        String lang = RequestContext.get().getLang().toString();
        if (prodInfoJO != null) {
            // 商品详细描述
            String content_tag = prodInfoJO.getString("content_tag");
            // The tag variant of the detail text is preferred. The plain "content" field is used
            // only when content_tag is null or empty. The same rule applies to specification
            // below.
            if (!StringUtils.isEmpty(content_tag)) {
                goodsInfo.setProductDetail(content_tag);
            } else {
                goodsInfo.setProductDetail(prodInfoJO.getString("content"));
            }
            // 规格参数
            String specification = prodInfoJO.getString("specification_tag");
            if (!StringUtils.isEmpty(specification)) {
                goodsInfo.setSpecification(specification);
            } else {
                goodsInfo.setSpecification(prodInfoJO.getString("specification"));
            }
            goodsInfo.setGuarantee(prodInfoJO.getString("guarantee"));
            goodsInfo.setPackinglist(prodInfoJO.getString("packinglist"));
            goodsInfo.setProductImgPath(prodInfoJO.getString("thumbnail"));
            goodsInfo.setPicture1(prodInfoJO.getString("picture1"));
            goodsInfo.setPicture2(prodInfoJO.getString("picture2"));
            goodsInfo.setPicture3(prodInfoJO.getString("picture3"));
            goodsInfo.setPicture4(prodInfoJO.getString("picture4"));
            // 集采类型
            goodsInfo.setCentralpurtype(prodInfoJO.getString("centralpurtype"));

            // 供应商名称
            if (!prodInfoJO.getJSONObject("supplier").isNullObject()) {
                if (prodInfoJO.getJSONObject("supplier").getJSONObject("name").containsKey(lang)) {

                    goodsInfo.setSupplier(prodInfoJO.getJSONObject("supplier").getJSONObject("name").getString(lang));
                } else if (prodInfoJO.getJSONObject("supplier").getJSONObject("name").containsKey("zh_CN")) {
                    goodsInfo.setSupplier(prodInfoJO.getJSONObject("supplier").getJSONObject("name").getString("zh_CN"));
                }
            }
            // 零售价格
            goodsInfo.setShopPrice(BigDecimal.valueOf(prodInfoJO.getDouble("shopprice")));
            // 含税价格
            goodsInfo.setTaxPrice(BigDecimal.valueOf(prodInfoJO.getDouble("taxprice")));
            // 税率
            goodsInfo.setTaxRate(BigDecimal.valueOf(prodInfoJO.getDouble("taxrate")));

            goodsInfo.setProductId(prodInfoJO.getString("id"));
            goodsInfo.setProductSource(prodInfoJO.getString("source"));
            goodsInfo.setProductNumber(prodInfoJO.getString("number"));
            // optString yields an empty string when mallstatus is absent. The stock state
            // therefore carries the raw mall status, never null.
            goodsInfo.setStockState(prodInfoJO.optString("mallstatus"));
            // 商品单位
            if (!prodInfoJO.getJSONObject("unit").isNullObject()) {
                goodsInfo.setProductUnitID(prodInfoJO.getJSONObject("unit").getString("id"));

            }
            // 商品采购价格
            goodsInfo.setPrice(BigDecimal.valueOf(prodInfoJO.getDouble("price")));
            // 商品名称
            if(prodInfoJO.getJSONObject("name").containsKey(lang)){
                goodsInfo.setProductName(prodInfoJO.getJSONObject("name").getString(lang));
            }else if(prodInfoJO.getJSONObject("name").containsKey("zh_CN")){
                goodsInfo.setProductName(prodInfoJO.getJSONObject("name").getString("zh_CN"));
            }
            // 型号
            if(prodInfoJO.getJSONObject("model").containsKey(lang)){
                goodsInfo.setProductModel(prodInfoJO.getJSONObject("model").getString(lang));
            }else if(prodInfoJO.getJSONObject("model").containsKey("zh_CN")){
                goodsInfo.setProductModel(prodInfoJO.getJSONObject("model").getString("zh_CN"));
            }
        }
        return goodsInfo;
    }

    @SdkDeprecated
    public static GoodsInfo getProductInfo4Detail(DataSet prodInfoDs) {
        // Only the first row of the data set is mapped. Later rows are ignored, and an empty data
        // set returns null instead of an empty GoodsInfo.
        Iterator<Row> rows= prodInfoDs.iterator();
        if (rows.hasNext()) {
            Row row=rows.next();
            GoodsInfo goodsInfo = new GoodsInfo();
            // 商品详细描述
            String content_tag = row.getString("content_tag");
            // The tag columns take priority over the plain content and specification columns
            // whenever they are non-empty, matching the JSON variant.
            if (!StringUtils.isEmpty(content_tag)) {
                goodsInfo.setProductDetail(content_tag);
            } else {
                goodsInfo.setProductDetail(row.getString("content"));
            }
            // 规格参数
            String specification = row.getString("specification_tag");
            if (!StringUtils.isEmpty(specification)) {
                goodsInfo.setSpecification(specification);
            } else {
                goodsInfo.setSpecification(row.getString("specification"));
            }
            goodsInfo.setGuarantee(row.getString("guarantee"));
            goodsInfo.setPackinglist(row.getString("packinglist"));
            goodsInfo.setProductImgPath(row.getString("thumbnail"));
            goodsInfo.setPicture1(row.getString("picture1"));
            goodsInfo.setPicture2(row.getString("picture2"));
            goodsInfo.setPicture3(row.getString("picture3"));
            goodsInfo.setPicture4(row.getString("picture4"));
            // 集采类型
            goodsInfo.setCentralpurtype(row.getString("centralpurtype"));
            // 供应商名称
            goodsInfo.setSupplier(row.getString("supplier.name"));
            // 零售价格
            goodsInfo.setShopPrice(row.getBigDecimal("shopprice"));
            // 含税价格
            goodsInfo.setTaxPrice(row.getBigDecimal("taxprice"));
            // 税率
            goodsInfo.setTaxRate(row.getBigDecimal("taxrate"));

            goodsInfo.setProductId(row.getString("id"));
            goodsInfo.setProductSource(row.getString("source"));
            goodsInfo.setProductNumber(row.getString("number"));
            // The stock state is always the SALE name here, whatever mallstatus the row holds.
            // This differs from the JSON variant, which copies mallstatus.
            goodsInfo.setStockState(StockEnum.SALE.getName());
            // 商品单位
            goodsInfo.setProductUnitID(row.getString("unit.id"));
            // 商品采购价格
            goodsInfo.setPrice(row.getBigDecimal("price"));
            // 商品名称
            goodsInfo.setProductName(row.getString("name"));
            // 型号
            goodsInfo.setProductModel(row.getString("model"));

            // Runs one extra pmm_prodmanage query per call to attach grouped attributes. The
            // product id column must hold a numeric string, since getGoodsInfoAttr parses it as a
            // long.
            goodsInfo.setAttributeMap(getGoodsInfoAttr(goodsInfo.getProductId()));
            return goodsInfo;
        }
        return null;
    }

    /**
     * 按属性组、属性分组获取商品的属性值
     * @param goodsInfoId
     */
    public static Map<Object, Map<Object,Object>>  getGoodsInfoAttr(String goodsInfoId) {
        // goodsInfoId must be a numeric string, otherwise Long.parseLong throws before any query
        // runs.
        QFilter idFilter = new QFilter("id", "=", Long.parseLong(goodsInfoId));
        // Sorting by prodattributeentry.seq, together with the LinkedHashMap grouping below, keeps
        // groups, attributes and values in the order the entries were maintained.
        DynamicObjectCollection prodManageDyoCol = QueryServiceHelper.query("pmm_prodmanage",
                "prodattributeentry,prodattributeentry.prodattribute prodattributeid,prodattributeentry.prodattribute.name attributename,"
                        + "prodattributeentry.prodattributevalue,prodattributeentry.prodattributevalue.name attributevaluename,"
                        + "prodattributeentry.prodattribute.prodattributegroup prodattributegroupid,prodattributeentry.prodattribute.prodattributegroup.name attributegroupname",
                new QFilter[] { idFilter }, "prodattributeentry.seq");
        // Two-level grouping: first by attribute group id, then by attribute id within each group.
        // Each attribute maps to the list of its value names. Example: entries (G1,A1,red),
        // (G1,A1,blue), (G1,A2,L) give {G1: {A1: [red, blue], A2: [L]}}.
        Map<Object, List<DynamicObject>> groupMap = prodManageDyoCol.stream().collect(
                Collectors.groupingBy(e -> e.getString("prodattributegroupid"), LinkedHashMap::new, Collectors.toList()));
        // The capacity of 1024 is only initial sizing; the map grows as needed and keeps insertion
        // order.
        Map<Object,Map<Object,Object>> map=new LinkedHashMap<>(1024);
        for(Map.Entry<Object, List<DynamicObject>> entry:groupMap.entrySet()){
            List<DynamicObject> list = entry.getValue();
            Map<Object, List<DynamicObject>> attributeMap = list.stream().collect(
                    Collectors.groupingBy(e -> e.getString("prodattributeid"), LinkedHashMap::new, Collectors.toList()));
            Map<Object,Object> valueMap=new LinkedHashMap<>(1024);
            for(Map.Entry<Object, List<DynamicObject>> attributeEntry:attributeMap.entrySet()){
                List<String> attributeValueList = new ArrayList<>(attributeEntry.getValue().size());
                for(DynamicObject obj:attributeEntry.getValue()){
                    attributeValueList.add(obj.getString("attributevaluename"));
                }
                // The value stored per attribute is a List<String>, although the map's declared
                // value type is Object. Callers must cast it back to a list.
                valueMap.put(attributeEntry.getKey(), attributeValueList);
            }

            map.put(entry.getKey(),valueMap);
        }
        return map;
    }

    @SdkDeprecated
    public static List<String> getListByProperty(DynamicObjectCollection selectedRowsDyObject, String property) {
        // Returns one entry per row in collection order. Null or duplicate property values are
        // kept as they are.
        List<String> proList = new ArrayList<>();
        for (DynamicObject dyObj : selectedRowsDyObject) {
            proList.add(dyObj.getString(property));
        }
        return proList;
    }

    public static boolean isAllNumber(String str) {
        // Accepts an optional sign followed by zero or more digits, so "-12" matches but "1.5"
        // does not, and "", "-" and "+" also match. The pattern is recompiled on every call.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");

        return pattern.matcher(str).matches();
    }

    public static boolean HasDigit(String content) {
        boolean flag = false;
        // matches() must cover the whole string and "." does not cross line terminators. "a1b"
        // returns true, but "a\n1" returns false because the first ".*" cannot consume the
        // newline.
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(content);
        if (m.matches()) {
            flag = true;
        }
        return flag;
    }

    public static boolean isContainChinese(String str) {
        // find() succeeds on the first character in the CJK range U+4E00 to U+9FA5, so a single
        // such character anywhere in the string is enough.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static String formatProdNumber(List<String> prodNumberList) {
        // Joins the numbers with bare commas and no spaces. [A, B, C] becomes "A,B,C", and an
        // empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < prodNumberList.size(); i++) {
            if (i == prodNumberList.size() - 1) {
                sb.append(prodNumberList.get(i));
            } else {
                sb.append(prodNumberList.get(i)).append(',');
            }
        }
        return sb.toString();
    }
    
    /**
     * 根据选择的商品id列表删除购物车中所有的商品
     * goodsList 需要删除的所有商品id，如果为空代表删除当前用户的所有商品
     */
    @SdkDeprecated
    public static void deleteCartProds(List<Long> goodsList) {
        // Cart rows are always restricted to the current user from RequestContext.
        Long userId = RequestContext.get().getCurrUserId();
        QFilter personFilter = new QFilter("person", "=", userId);
        // A null or empty goods list adds no goods filter, so every cart row of the user that
        // passes the organisation filter below is deleted.
        if(null != goodsList && goodsList.size()>0 ){
            QFilter filters = new QFilter("goods", "in", goodsList);
            personFilter.and(filters);
        }
        // The organisation filter accepts rows with org 0 or the current organisation. It is ANDed
        // with the person and goods conditions before the delete.
        QFilter orgFilter = new QFilter("org", "=", 0L);
        orgFilter.or(new QFilter("org", "=", RequestContext.get().getOrgId()));
        personFilter.and(orgFilter);
        DeleteServiceHelper.delete("mal_shopcartbill", personFilter.toArray());
    }


    public static void deleteCartProds4Jd(List<String> goodsList) {
        // This delete matches cart rows by their remark field instead of the goods reference, and
        // has no organisation filter. It removes the user's matching rows in every organisation.
        QFilter personFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId());
        QFilter[] filters;
        // With a null or empty list only the person filter remains, which clears all of the user's
        // cart rows.
        if(null != goodsList && goodsList.size()>0 ){
            QFilter pkFilter = new QFilter("remark", "in", goodsList);
            filters= new QFilter[] {personFilter,pkFilter};
        }else{
            filters= new QFilter[] {personFilter};
        }
        DeleteServiceHelper.delete("mal_shopcartbill", filters);
    }

    /**
     * 查询商品的库存数量
     * 
     * @Desc 
     * @param goodsList
     * @return   			 
     */
    public static Map<String, BigDecimal> getAvailableqty(List<String> goodsList) {
        // Empty or null ids are skipped; any other non-numeric id throws NumberFormatException.
        List<Long> goodsIdList = new ArrayList<>(goodsList.size());
        for(String id : goodsList){
            if(StringUtils.isNotEmpty(id)){
                goodsIdList.add(Long.valueOf(id));
            }
        }
        BigDecimal value = BigDecimal.ZERO;               
        Map<String, BigDecimal> resultMap = new HashMap<>();
        QFilter goodsidFilter = new QFilter("goods", "in", goodsIdList);
        String selectFields = "goods,availableqty";
        DynamicObjectCollection dyoCol = QueryServiceHelper.query("pmm_inventory", selectFields,
                new QFilter[] { goodsidFilter });
        // The result is keyed by the goods id string. Goods without an inventory row are absent
        // from the map rather than mapped to zero. When several inventory rows exist for one
        // goods, the last one read wins.
        if (dyoCol != null && dyoCol.size() > 0) {
            for (DynamicObject dyo : dyoCol) {
                String id = dyo.getString("goods");
                // The quantity is parsed from its string form through CommonUtil.getBigDecimalPro
                // instead of being read directly as a BigDecimal.
                value = CommonUtil.getBigDecimalPro(dyo.getString("availableqty"));
                resultMap.put(id, value);
            }
        }
        return resultMap;
    }
    
    
    /**
     * 从商城商品表pbd_goods查询商城商品最新售价
     * @Desc 
     * @param skuList 商品编码列表
     * @return   			 
     */
    public static Map<String,BigDecimal> getMalProdPrice(List<String> skuList){       
               
        // Looks goods up by number, not id. Numbers with no pbd_goods row are absent from the
        // result, and a number that occurs twice keeps the last row's shopprice.
        QFilter filter = new QFilter("number","in",skuList);
        DynamicObjectCollection goodsDyos = QueryServiceHelper.query("pbd_goods", "id,number,shopprice", new QFilter[]{filter});
        Map<String,BigDecimal> price = new HashMap<>();
        for(DynamicObject goodsDyo : goodsDyos){
            price.put(goodsDyo.getString("number"), goodsDyo.getBigDecimal("shopprice"));
        }
        
        return price;
    }
    /**
     * 查询购物车数量
     * 
     * @return   			 
     */
    @Deprecated
    public static int getCartNumber() {
        // Adds up the qty of each cart row instead of counting rows, so rows with qty 2 and 3 give
        // 5. Rows are limited to the current user in organisation 0 or the current organisation,
        // the same scope deleteCartProds uses.
        int cartNo = 0;
        Long userId = RequestContext.get().getCurrUserId();
        QFilter filter = new QFilter("person", "=", userId);
        QFilter orgFilter = new QFilter("org", "=", 0L);
        orgFilter.or(new QFilter("org", "=", RequestContext.get().getOrgId()));
        filter.and(orgFilter);
        DynamicObjectCollection dyoCol = QueryServiceHelper.query("mal_shopcartbill",
                "id,qty", new QFilter[] { filter });
        if (null != dyoCol && dyoCol.size() > 0) {
            for (DynamicObject dyo : dyoCol) {
                cartNo = cartNo + dyo.getInt("qty");
                
            }
        }
        return cartNo; 
    }

    /**
     * 查询商品的库存数量
     *  
     * @param goodsid
     * @param unitid
     * @return   			 
     */
    public static BigDecimal getAvailableqty(String goodsid, String unitid) {
        // Both ids must be numeric strings. If no inventory row matches the goods and unit, ZERO
        // is returned, whereas the list variant simply omits the goods.
        BigDecimal bigDecimal = BigDecimal.ZERO;
        QFilter goodsidFilter = new QFilter("goods", "=", Long.parseLong(goodsid));
        QFilter unitidFilter = new QFilter("unit", "=", Long.parseLong(unitid));
        String selectFields = "availableqty";
        // Filters by goods and unit together, so the quantity is the stock held in that specific
        // unit.
        DynamicObject dyn = QueryServiceHelper.queryOne("pmm_inventory", selectFields,
                new QFilter[] { goodsidFilter, unitidFilter });
        if (dyn != null) {
            bigDecimal = CommonUtil.getBigDecimalPro(dyn.getString("availableqty"));
        }
        return bigDecimal;
    }

    public static boolean isMalBizConfigExist() {
        // Both lookups use the same conditions, enable = "1" and status = "C". The cached single
        // load is tried first and the direct query is the fallback.
        QFilter enablefilter = new QFilter("enable", "=", "1");
        QFilter statusfilter = new QFilter("status", "=", "C");
        DynamicObject dyo = BusinessDataServiceHelper.loadSingleFromCache("pmm_bizconfig",
                new QFilter[] { enablefilter, statusfilter });
        if (null != dyo) {
            return true;
        } else {
            DynamicObjectCollection dyoCol = QueryServiceHelper.query("pmm_bizconfig",
                    "id", new QFilter[] { enablefilter, statusfilter }, "entryentity.price asc");
            // The sort order on entryentity.price does not change the result. Any matching row
            // makes the method return true.
            return null != dyoCol && dyoCol.size() > 0;
        }
    }
    
    public static Map<String, String> saveJdGoods(List<String> skusList, Map<String,String> nameMap, Map<String,String> imgMap) {
        // Runs in three steps: find the numbers that already exist for the ECPLATFORM_JD source,
        // create pbd_goods records for the rest, then query again so every requested number maps
        // to its id.
        Map<String,String> skuId = new HashMap<>();
        // Works on a copy, so the caller's list is left unchanged while existing numbers are
        // removed.
        List<String> needSaveSkusList = new ArrayList<>(skusList);
        QFilter filter =
                new QFilter("number", "in", skusList).and(new QFilter("source", "=", EcPlatformEnum.ECPLATFORM_JD.getVal()));
        DynamicObjectCollection existDyoCol = QueryServiceHelper.query("pbd_goods", "id,number", new QFilter[] {filter});
        if (existDyoCol != null && existDyoCol.size() > 0) {
            for (DynamicObject dyo : existDyoCol) {
                String number = dyo.getString("number");
                // List.remove(Object) removes one occurrence per existing row.
                needSaveSkusList.remove(number);
            }
        }
        if (needSaveSkusList.size() > 0) {
            DynamicObject[] prods = new DynamicObject[needSaveSkusList.size()];
            // Declared outside the loop so that after the loop the last created object can supply
            // the data entity type passed to the save.
            DynamicObject prod = new DynamicObject();
            for (int i = 0; i < needSaveSkusList.size(); i++) {
                prod = BusinessDataServiceHelper.newDynamicObject("pbd_goods");
                // Every new record gets the same fixed supplier id.
                Long supplier = Long.valueOf("486095512240421888");
                String number = needSaveSkusList.get(i);
                prod.set("number",number );
                prod.set("name", nameMap.get(number));
                prod.set("thumbnail", imgMap.get(number));
                prod.set("supplier_id", supplier);
                // Uses the unit returned by MalOrderUtil.getJDUnit when it is not blank; otherwise
                // a fixed unit id is used.
                String jdUnit = MalOrderUtil.getJDUnit();
                if (StringUtils.isNotBlank(jdUnit)) {
                    prod.set("unit_id", jdUnit);
                } else {
                    prod.set("unit_id", "11");
                }
                prod.set("curr_id", "1");
                prod.set("origin", 1);
                prod.set("status", "C");
                prod.set("enable", "1");
                // New records are tagged with the ECPLATFORM_JD source and the MalStatusEnum.B
                // value, so the final re-query with the same source filter finds them.
                prod.set("source", EcPlatformEnum.ECPLATFORM_JD.getVal());
                prod.set("mallstatus", MalStatusEnum.B.getVal());
                prods[i] = prod;
            }
            SaveServiceHelper.save(prod.getDataEntityType(), prods);
        }

        // Querying again after the save is what makes ids of newly created records available. A
        // number the save did not store is missing from the returned map.
        QFilter allFilter =
                new QFilter("number", "in", skusList).and(new QFilter("source", "=", EcPlatformEnum.ECPLATFORM_JD.getVal()));
        DynamicObjectCollection dyoCol = QueryServiceHelper.query("pbd_goods", "id,number", new QFilter[] {allFilter});
        if (dyoCol != null && dyoCol.size() > 0) {
            for (DynamicObject dyo : dyoCol) {
                skuId.put(dyo.getString("number"), dyo.getString("id"));
            }
        }
        return skuId;
    }


    public static Map<String, String> getRecieptInfo(String addresId) {
        // Reads a mal_address record by id and copies its fields into a map under receipt* keys.
        // The address must also have been created by the current user.
        Map<String, String> recieptMap = new HashMap<>();
        Long userId = RequestContext.get().getCurrUserId();
        QFilter idFilter = new QFilter("id", "=", Long.valueOf(addresId));
        QFilter creatorFilter = new QFilter("creator", "=", userId);
        String selectFields =
                "id,name,phone,wholeaddress,email,mapaddress,postalcode,jdaddressnum,address";
        
        DynamicObject dynamicObject =
                QueryServiceHelper.queryOne("mal_address", selectFields, new QFilter[] {idFilter, creatorFilter});
        // A missing address, or one created by another user, raises a KDBizException with a
        // localized message telling the user to maintain the address again.
        if (dynamicObject == null) {
            throw new KDBizException(
                    ResManager.loadKDString("用户地址不存在，请重新维护地址。", "MalProductUtil_0", "scm-mal-common", new Object[0]));
        }
        recieptMap.put("receiptname", dynamicObject.getString("name"));
        recieptMap.put("receiptphone", dynamicObject.getString("phone"));
        recieptMap.put("receiptemail", dynamicObject.getString("email"));
        // The map address is stored under receiptAddr and the address reference under
        // admindivisionId, so callers read these keys rather than the field names.
        recieptMap.put("receiptAddr", dynamicObject.getString("mapaddress"));
        recieptMap.put("receiptzip", dynamicObject.getString("postalcode"));
        recieptMap.put("receiptjdadress", dynamicObject.getString("jdaddressnum"));
        recieptMap.put("admindivisionId", dynamicObject.getString("address"));
        return recieptMap;
    }

    /**
     * 拼接商品编码与商品名称
     * 
     * @Desc
     * @param name
     * @param number
     * @return
     */
    public static String contactProdNumber(String name, String number) {
        // The name is always included. The localized suffix, formatted with the goods number as
        // {0}, is appended only when the cached parameter showgoodsnumber is true.
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        if (ParamConfigUtil.getCacheBooleanParamConfig("showgoodsnumber")) {
            sb.append(ResManager.loadKDString("（商品编码：{0}）", "MalProductUtil_1", "scm-mal-common", new Object[] {number}));
        }
        return sb.toString();
    }

    /**
     * 得到所有上架商品
     * 
     * @param qFilters 过滤条件
     * @param selectors 查询字段
     * @return
     */
    @SdkDeprecated
    @Deprecated
    public static List<DynamicObject> getProdPools(QFilter[] qFilters, String selectors) {
        // The org filter below reads isgoodvisible and entryentity.orgname, so both are prepended
        // when the selector string lacks them. The check is a substring test on the caller's
        // selectors.
        StringBuilder stringBuilder = new StringBuilder();
        if (!selectors.contains("isgoodvisible")) {
            stringBuilder.append("isgoodvisible").append(',');
        }
        if (!selectors.contains("entryentity.orgname")) {
            stringBuilder.append("entryentity.orgname").append(',');
        }

        stringBuilder.append(selectors);
        DynamicObjectCollection pmmProdpools =
                QueryServiceHelper.query("pmm_prodpool", stringBuilder.toString(), qFilters);
        
        long orgId = RequestContext.get().getOrgId();
        List<DynamicObject> infos = new ArrayList<>(1024);
        //上架对我方组织不可售，应该也是不可售，比如商品上架为我方组织不是可售，则应该是B状态的
        for (DynamicObject prodpool : pmmProdpools) {
            // The current organisation id is compared with each row's entry organisation value.
            long org = prodpool.getLong("entryentity.orgname");
            boolean isgoodvisible = prodpool.getBoolean("isgoodvisible");
            // A row is kept when its goods is visible to all (isgoodvisible), or otherwise only
            // when its entry organisation equals the current organisation.
            if (isgoodvisible) {
                infos.add(prodpool);
                continue;
            }
            if (org == orgId) {
                infos.add(prodpool);
            }

        }
        return infos;
    }

    /**
     * 得到所有上架商品
     * 
     * @param qFilters 过滤条件
     * @param selectors 查询字段
     * @param isChaeckOrg 是否校验当前组织
     * @return
     */
    @SdkDeprecated
    @Deprecated
    public static List<DynamicObject> getProdPools(QFilter[] qFilters, String selectors, boolean isChaeckOrg) {
        // Same field completion and query as the two-argument overload, with a switch that turns
        // the organisation filter on or off.
        StringBuilder stringBuilder = new StringBuilder();
        if (!selectors.contains("isgoodvisible")) {
            stringBuilder.append("isgoodvisible").append(',');
        }
        if (!selectors.contains("entryentity.orgname")) {
            stringBuilder.append("entryentity.orgname").append(',');
        }

        stringBuilder.append(selectors);
        DynamicObjectCollection pmmProdpools =
                QueryServiceHelper.query("pmm_prodpool", stringBuilder.toString(), qFilters);
        
        long orgId = RequestContext.get().getOrgId();
        List<DynamicObject> infos = new ArrayList<>(1024);
        //上架对我方组织不可售，应该也是不可售，比如商品上架为我方组织不是可售，则应该是B状态的
        for (DynamicObject prodpool : pmmProdpools) {
            long org = prodpool.getLong("entryentity.orgname");
            boolean isgoodvisible = prodpool.getBoolean("isgoodvisible");
            // With isChaeckOrg false every queried row is returned unfiltered. With true the rule
            // is the same as the two-argument overload.
            if (isChaeckOrg) {
                if (isgoodvisible) {
                    infos.add(prodpool);
                    continue;
                }
                if (org == orgId) {
                    infos.add(prodpool);
                }
            } else {
                infos.add(prodpool);
            }
        }
        return infos;
    }
    

    /**
     * 
     * @param prodIds  
     * 返回可售的商品IDS 
     * 
     * @return
     */
    @SdkDeprecated
    @Deprecated
    public static List<Long> getProdIdsByOrg(List<Long> prodIds, Long orgId) {
        // Only pool rows whose mall status equals MallStatusEnum.SOLD are considered, restricted
        // to the given goods ids.
        QFilter qFilter = new QFilter("mallstatus", "=", MallStatusEnum.SOLD.getVal());
        qFilter.and(new QFilter("goods.id", "in", prodIds));
        DynamicObjectCollection pmmProdpools = QueryServiceHelper.query("pmm_prodpool",
                "goods.number,goods.id,isgoodvisible,entryentity.orgname,id", qFilter.toArray());

        List<Long> infoIds = new ArrayList<>(1024);
        // 上架对我方组织不可售，应该也是不可售，比如商品上架为我方组织不是可售，则应该是B状态的
        for (DynamicObject prodpool : pmmProdpools) {
            // orgId is unboxed for this comparison, so it must not be null.
            long org = prodpool.getLong("entryentity.orgname");
            boolean isgoodvisible = prodpool.getBoolean("isgoodvisible");
            if (isgoodvisible) {
                // Returns goods ids, not pool ids. A goods id is added once for each qualifying
                // pool row.
                infoIds.add(prodpool.getLong("goods.id"));
                continue;
            }
            if (org == orgId) {
                infoIds.add(prodpool.getLong("goods.id"));
            }

        }
        return infoIds;
    }
    
    /**
     * 设置提示信息 @Desc
     * 
     * @param view
     * @param prodLongIDs 商品id列表
     * @return
     */
    @SdkDeprecated
    @Deprecated
    public static Boolean setMsgView(IFormView view, List<Long> prodLongIDs, String option) {
        // Checks the goods against the current organisation and shows at most one message. Returns
        // true when a message was shown.
        Map<String, String> msgMap = checkProdStatusAndOrg(prodLongIDs, option, RequestContext.get().getOrgId());
        // 设置isView强制购物车提示信息
        return getIsView(view, msgMap);
    }
    
    /**
     * 设置提示信息
     * 
     * @Desc
     * @param view
     * @param prodLongIDs 商品id列表
     * @param orgId       组织id
     * @return
     */
    @SdkDeprecated
    @Deprecated
    public static Boolean setMsgView(IFormView view, List<Long> prodLongIDs, String option, Long orgId) {
        // Same as the overload above but with an explicit organisation, which is logged before the
        // check.
        log.info("orgId=" + orgId);
        Map<String, String> msgMap = checkProdStatusAndOrg(prodLongIDs, option, orgId);
        // 设置isView强制购物车提示信息
        return getIsView(view, msgMap);
    }

    /**
     * 有提示信息时在界面上弹出，并返回是否已弹出
     * @param view
     * @param msgMap
     * @return
     */
    private static boolean getIsView(IFormView view, Map<String, String> msgMap) {
        // Used by both setMsgView overloads. checkProdStatusAndOrg puts at most one entry into the
        // map, so the loop just picks that entry's title and detail.
        boolean isView = false;
        if (msgMap.size() > 0) {
            String title = "";
            String detail = "";
            for (Map.Entry<String, String> map : msgMap.entrySet()) {
                title = map.getKey();
                detail = map.getValue();
            }
            // An empty detail shows a title-only message. Otherwise the detail is shown under the
            // title with MessageTypes.Default.
            if (detail.isEmpty()) {
                view.showMessage(title);
            } else {
                view.showMessage(title, detail, MessageTypes.Default);
            }

            isView = true;
        }
        return isView;
    }
    
    /**
     * 校验自营商品的上架状态、管理状态及对当前组织是否可售，返回提示信息与明细
     * 
     * @param prodIds
     * @param option
     * @param orgId
     * @return
     */
    public static Map<String, String> checkProdStatusAndOrg(List<Long> prodIds, String option, Long orgId) {
        // Both queries are limited to self-operated goods (ECPLATFORM_SELF). Checks run in order:
        // organisation availability first, then mall and managed status. The first failure returns
        // a one-entry map of message to detail. An empty map means everything passed.
        Map<String, String> msgMap = new HashMap<>(1024);
        QFilter qFilter = new QFilter("goods.id", "in", prodIds);
        // 自营
        qFilter.and(new QFilter("goods.source", "=", EcPlatformEnum.ECPLATFORM_SELF.getVal()));
        String selectors = "entryentity.orgname,protocol.purmode,mallstatus,goods.number,goods.name,goods.id,isgoodvisible";
        DynamicObjectCollection pmmProdpools = QueryServiceHelper.query("pmm_prodpool", selectors, qFilter.toArray());
        // 1. 校验商品状态
        QFilter prodQFilter = new QFilter("id", "in", prodIds);
        prodQFilter.and(new QFilter("source", "=", EcPlatformEnum.ECPLATFORM_SELF.getVal()));
        // Collects managed products whose status is not "C". Any such product counts as a status
        // failure regardless of its pool rows.
        prodQFilter.and(new QFilter("status", "!=", "C"));
        DynamicObjectCollection pmmProds =
                QueryServiceHelper.query("pmm_prodmanage", "id,number,name", prodQFilter.toArray());
        // 管理状态不是审核的保存商品信息
        Map<Long, String> prodStatus_numberMap = new HashMap<>(1024);
        for (DynamicObject prod : pmmProds) {
            Long id = prod.getLong("id");
            String number = prod.getString("number");
            // Stored as number + id + name so getMsgDetail can later split on the id to recover
            // number and name. Example: number P01, id 123, name Pen gives "P01123Pen".
            prodStatus_numberMap.put(id, number + id + prod.getString("name"));
        }
        Set<Long> statusProdSet = new HashSet<>(1024);
        Map<Long, Set<Long>> orgIdMap = new HashMap<>(1024);
        Map<Long, String> prod_numberMap = new HashMap<>(1024);
        for (DynamicObject prodpool : pmmProdpools) {
            Long id = prodpool.getLong("goods.id");
            String number = prodpool.getString("goods.number");
            String name = prodpool.getString("goods.name");
            String mallstatus = prodpool.getString("mallstatus");
            // 保存商品ID跟商品编码，拼接 字符串
            prod_numberMap.put(id, number + id + name);
            // Only rows with mall status "B" take part in the organisation check. For such a goods
            // the current organisation is added to its set when the row is visible to all or its
            // entry organisation equals orgId.
            if ("B".equals(mallstatus)) {
                statusProdSet.add(id);
                // 3.校验上架信息是否对我方组织不可售
                long org = prodpool.getLong("entryentity.orgname");
                boolean isgoodvisible = prodpool.getBoolean("isgoodvisible");
                // 获取已维护的上架组织id
                Set<Long> orgIdSet = orgIdMap.get(id);
                if (null == orgIdSet) {
                    orgIdSet = new HashSet<>(1024);
                }

                if (isgoodvisible) {
                    orgIdSet.add(orgId);
                } else if (org == orgId) {
                    orgIdSet.add(orgId);
                }
                // The map entry is written even when the set stays empty. A goods whose "B" rows
                // all belong to other organisations therefore shows up as not available to orgId.
                orgIdMap.put(id, orgIdSet);
            }
        }
        // Single-goods path with at least one pool row: a short message without detail. A single
        // id with no pool rows falls through to the batch branch, where only a non-audited managed
        // status can produce a message.
        if (prodIds.size() == 1 && prod_numberMap.size() > 0) {
            if (orgIdMap.containsKey(prodIds.get(0))) {
                Set<Long> orgIdSet = orgIdMap.get(prodIds.get(0));
                // 该商品设置上架 却对我方组织不可售
                if (!orgIdSet.contains(orgId)) {
                    // 弹出提示，不可售
                    String msg = getOrgErrMsg(option, false);
                    msgMap.put(msg, "");
                    return msgMap;
                }
            }
            // 商品的商城状态有，不可售与管理状态有--已提交，已暂存，已驳回 ，两种状态都弹出 商品状态不正确提示
            if (statusProdSet.size() == 0 || prodStatus_numberMap.size() > 0) {
                // 弹出提示，下架
                String msg = getProdStatusErrMsg(option, false);
                msgMap.put(msg, "");
                return msgMap;
            }
        } else {// 批量情况弹出详细提示
                // 先校验商品状态
            Set<Long> needCheckStatusProdSet = new HashSet<>(1024);// 需要校验状态的商品
                                                                   // 不可售的商品与状态不是审核的商品
            Set<Long> needCheckOrgProdSet = new HashSet<>(1024);// 需要校验组织的商品
            for (Long prodId : prodIds) {
                // A goods needs a status message when it has pool rows but none with "B", or when
                // its managed status is not "C".
                if ((!statusProdSet.contains(prodId) && prod_numberMap.containsKey(prodId)) || prodStatus_numberMap.containsKey(prodId)) {
                    needCheckStatusProdSet.add(prodId);
                }
                Set<Long> orgIdSet = orgIdMap.get(prodId);
                // A goods fails the organisation check when it has "B" rows but its collected set
                // lacks orgId.
                if (null != orgIdSet && !orgIdSet.contains(orgId) && prod_numberMap.containsKey(prodId)) {
                    needCheckOrgProdSet.add(prodId);
                }
            }
            // Both sets are filled only from prodIds, so the upper bound is always met and the
            // test comes down to the set being non-empty. Organisation failures take priority over
            // status failures.
            if (needCheckOrgProdSet.size() > 0 && needCheckOrgProdSet.size() <= prodIds.size()) {
                String msg = getOrgErrMsg(option, true);
                msgMap.put(msg, getMsgDetail(needCheckOrgProdSet, prod_numberMap));
                return msgMap;
            }

            // 如果存在管理状态不是已审核的 则直接弹出商品状态错误
            if ((needCheckStatusProdSet.size() > 0 && needCheckStatusProdSet.size() <= prodIds.size()) || prodStatus_numberMap.size() > 0) {
                // 弹出提示，下架
                String msg = getProdStatusErrMsg(option, true);
                // Merging the managed-status entries lets the detail list resolve goods that
                // appear only in pmm_prodmanage and have no pool row.
                prod_numberMap.putAll(prodStatus_numberMap);
                msgMap.put(msg, getMsgDetail(needCheckStatusProdSet, prod_numberMap));
                return msgMap;
            }
        }
        return msgMap;
    }

    /**
     * 模板情况 @Desc
     * 
     * @param pmmProdpools
     * @param prodIds
     * @return
     */
    private static String getTempMsgDetail(DynamicObjectCollection pmmProdpools, List<Long> prodIds) {
        // Only for more than one id: lists the goods that have no row in the given pool result,
        // using their pmm_prodmanage number and name. A single id yields an empty string.
        if (prodIds.size() > 1) {
            Set<Long> prodIdsClone = new HashSet<>(prodIds.size());
            prodIdsClone.addAll(prodIds);
            // 查询商品ID
            Set<Long> existIds =
                    pmmProdpools.stream().map(k -> k.getLong("goods.id")).collect(Collectors.toSet());
            prodIdsClone.removeAll(existIds);
            QFilter qFilter = new QFilter("id", "in", prodIdsClone);
            DynamicObjectCollection goods =
                    QueryServiceHelper.query("pmm_prodmanage", "id,number,name", qFilter.toArray());
            // Uses the same number + id + name encoding as checkProdStatusAndOrg, so getMsgDetail
            // can split it.
            Map<Long, String> prod_numberMap =
                    goods.stream().collect(Collectors.toMap(k -> k.getLong("id"),
                            k -> k.getString("number") + k.getLong("id") + k.getString("name")));
            return getMsgDetail(prodIdsClone, prod_numberMap);
        }
        return "";
    }

    /**
     * Builds one line per goods: the localized number label, the number, five spaces, the
     * localized name label and the name, ending in a newline.
     */
    private static String getMsgDetail(Set<Long> needCheckStatusProdSet, Map<Long, String> prod_numberMap) {
        StringBuilder stringBuilder = new StringBuilder();
        String title = ResManager.loadKDString("商品编码", "MalProductUtil_2", "scm-mal-common", new Object[0]);
        String name = ResManager.loadKDString("商品名称", "MalProductUtil_3", "scm-mal-common", new Object[0]);
        for (Long prodId : needCheckStatusProdSet) {
            // Splitting on the id recovers number and name from the encoded string. Example:
            // "P01123Pen" split on "123" gives [P01, Pen].
            String[] keys = prod_numberMap.get(prodId).split(String.valueOf(prodId));
            // When the name is empty the split drops the trailing empty part and returns one
            // element, so that goods gets no line in the detail.
            if (keys.length > 1) {
                stringBuilder.append(title).append(':').append(keys[0]).append("     ").append(name).append(':')
                        .append(keys[1]).append("\n");
            }
        }
        return stringBuilder.toString();
    }
    /**
     * 获取报错信息
     * @param option    操作类型
     * @param isBatch   是否批量
     */
    private static String getOrgErrMsg(String option, boolean isBatch){
        // Picks the localized "not sellable in the current organisation" text for the operation.
        // The prefix added to the builder is used only in batch mode, so batch messages read as
        // applying to some of the goods.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ResManager.loadKDString("部分", "MalProductUtil_19", "scm-mal-common", new Object[0]));
        String msg = "";
        // An option not listed leaves msg empty. The result is then "" in single mode or only the
        // prefix in batch mode.
        switch (option) {
            case "addcart":
                msg = ResManager.loadKDString("商品在当前组织中不可售，无法加入购物车，请联系企业采购运营专员处理。", "MalProductUtil_21", "scm-mal-common", new Object[0]);
                break;
            case "addpurscheme":
                msg = ResManager.loadKDString("商品在当前组织中不可售，无法加入采购方案，请联系企业采购运营专员处理。", "MalProductUtil_22", "scm-mal-common", new Object[0]);
                break;
            case "addcompare":
                msg = ResManager.loadKDString("商品在当前组织中不可售，无法加入对比，请联系企业采购运营专员处理。", "MalProductUtil_23", "scm-mal-common", new Object[0]);
                break;
            case "settle":
                msg = ResManager.loadKDString("商品在当前组织中不可售，无法下单，请联系企业采购运营专员处理。", "MalProductUtil_24", "scm-mal-common", new Object[0]);
                break;
            case "compare":
                msg = ResManager.loadKDString("商品在当前组织中不可售，无法对比，请联系企业采购运营专员处理。", "MalProductUtil_25", "scm-mal-common", new Object[0]);
                break;
            case "addpurchase":
                msg = ResManager.loadKDString("商品在当前组织中不可售，无法加入选购，请联系企业采购运营专员处理。", "MalProductUtil_26", "scm-mal-common", new Object[0]);
                break;
            case "makeorder":
                msg = ResManager.loadKDString("商品在当前组织中不可售，无法提交订单，请联系企业采购运营专员处理。", "MalProductUtil_27", "scm-mal-common", new Object[0]);
                break;
            // "quickmake" reuses the same resource key as "settle", so both show the same text.
            case "quickmake":
                msg = ResManager.loadKDString("商品在当前组织中不可售，无法下单，请联系企业采购运营专员处理。", "MalProductUtil_24", "scm-mal-common", new Object[0]);
                break;
            default:
                break;
        }
        return getBatchMsg(isBatch, stringBuilder, msg);
    }

    /**
     * In batch mode the message is appended to the builder that already holds the prefix, so the
     * returned text is prefix + message. Otherwise the builder is ignored.
     */
    private static String getBatchMsg(boolean isBatch, StringBuilder stringBuilder, String msg) {
        if(isBatch){
            msg = stringBuilder.append(msg).toString();
        }
        return msg;
    }

    /**
     * 获取报错信息
     * @param option
     * @param isBatch
     */
    private static String getProdStatusErrMsg(String option, boolean isBatch){
        // Same structure as getOrgErrMsg, but picks the localized "goods taken off the shelf" text
        // for the operation.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ResManager.loadKDString("部分", "MalProductUtil_19", "scm-mal-common", new Object[0]));
        String msg = "";
        switch (option) {
            case "addcart":
                msg = ResManager.loadKDString("商品已下架，无法加入购物车，请联系企业采购运营专员处理。", "MalProductUtil_28", "scm-mal-common", new Object[0]);
                break;
            case "addpurscheme":
                msg = ResManager.loadKDString("商品已下架，无法加入采购方案，请联系企业采购运营专员处理。", "MalProductUtil_29", "scm-mal-common", new Object[0]);
                break;
            case "addcompare":
                msg = ResManager.loadKDString("商品已下架，不能加入对比清单，请重新选择。", "MalProductUtil_30", "scm-mal-common", new Object[0]);
                break;
            // "settle" and "makeorder" share the same resource key.
            case "settle":
                msg = ResManager.loadKDString("商品已下架，无法下单，请联系企业采购运营专员处理。", "MalProductUtil_17", "scm-mal-common", new Object[0]);
                break;
            case "compare":
                msg = ResManager.loadKDString("商品已下架，不能加入对比清单，请重新选择。", "MalProductUtil_32", "scm-mal-common", new Object[0]);
                break;
            case "addpurchase":
                msg = ResManager.loadKDString("商品已下架，无法加入选购，请联系企业采购运营专员处理。", "MalProductUtil_16", "scm-mal-common", new Object[0]);
                break;
            case "makeorder":
                msg = ResManager.loadKDString("商品已下架，无法下单，请联系企业采购运营专员处理。", "MalProductUtil_17", "scm-mal-common", new Object[0]);
                break;
            case "quickmake":
                msg = ResManager.loadKDString("商品已下架，无法下单，请联系企业采购运营专员处理。", "MalProductUtil_18", "scm-mal-common", new Object[0]);
                break;
            default:
                break;
        }
        return getBatchMsg(isBatch, stringBuilder, msg);
    }
    
    /**
     * 转换销售量成字符串
     * 
     * @Desc
     * @param sales
     * @return
     */
    public static String getSalesDesc(BigDecimal sales) {
        // Values under 1000 are shown exactly, without trailing zeros: 120.50 gives "120.5" and
        // 100.00 gives "100". From 1000 to 9999 the value drops to its thousand with "+", so 2500
        // gives "2000+". Negative values take the first branch as well.
        String wan = ResManager.loadKDString("万+", "MalProductUtil_20", "scm-mal-common", new Object[0]);
        if (sales.compareTo(new BigDecimal("1000")) < 0) {
            return sales.stripTrailingZeros().toPlainString();
        }
        if (sales.compareTo(new BigDecimal("2000")) < 0) {
            return "1000+";
        }
        if (sales.compareTo(new BigDecimal("3000")) < 0) {
            return "2000+";
        }
        if (sales.compareTo(new BigDecimal("4000")) < 0) {
            return "3000+";
        }
        if (sales.compareTo(new BigDecimal("5000")) < 0) {
            return "4000+";
        }
        if (sales.compareTo(new BigDecimal("6000")) < 0) {
            return "5000+";
        }
        if (sales.compareTo(new BigDecimal("7000")) < 0) {
            return "6000+";
        }
        if (sales.compareTo(new BigDecimal("8000")) < 0) {
            return "7000+";
        }
        if (sales.compareTo(new BigDecimal("9000")) < 0) {
            return "8000+";
        }
        if (sales.compareTo(new BigDecimal("10000")) < 0) {
            return "9000+";
        }
        // From 10000 upward the text is a digit followed by the localized ten-thousand suffix, so
        // 45000 gives "4" plus the suffix. From 100000 upward the result stays at "10" plus the
        // suffix.
        if (sales.compareTo(new BigDecimal("20000")) < 0) {
            return "1" + wan;
        }
        if (sales.compareTo(new BigDecimal("30000")) < 0) {
            return "2" + wan;
        }
        if (sales.compareTo(new BigDecimal("40000")) < 0) {
            return "3" + wan;
        }
        if (sales.compareTo(new BigDecimal("50000")) < 0) {
            return "4" + wan;
        }
        if (sales.compareTo(new BigDecimal("60000")) < 0) {
            return "5" + wan;
        }
        if (sales.compareTo(new BigDecimal("70000")) < 0) {
            return "6" + wan;
        }
        if (sales.compareTo(new BigDecimal("80000")) < 0) {
            return "7" + wan;
        }
        if (sales.compareTo(new BigDecimal("90000")) < 0) {
            return "8" + wan;
        }
        if (sales.compareTo(new BigDecimal("100000")) < 0) {
            return "9" + wan;
        }

        return "10" + wan;
    }

    /**
     * 根据商品ids 查询商品平台来源
     * 先取管理商品的source字段，未查到的再从商城商品补充
     * @param goodsIds
     * @return
     */
    public static Map<Long, String> getGoodsId2PlatformMap(List<Long> goodsIds){
    	 // The source from pmm_prodmanage is read first. When fewer entries were found than ids
    	 // were passed, pbd_mallgoods is queried for all ids.
    	 Map<Long, String> res = new HashMap<>();
         DynamicObjectCollection prodPoolsDyns = getGoodsDyns(goodsIds);
         for (DynamicObject prodPoolDyn : prodPoolsDyns) {
             res.put(prodPoolDyn.getLong("id"), prodPoolDyn.getString("source"));
         }
         // The fallback queries every id, not just the missing ones, so a mall goods record
         // overrides the managed source for the same id. Example: ids [1,2], managed 1→a, mall 1→b
         // and 2→c give {1:b, 2:c}. Duplicate ids in the input also trigger the fallback.
         if (goodsIds.size() > res.size()) {
             DynamicObjectCollection ecGoodsDyns = queryMallGoods(new HashSet<>(goodsIds));
             for (DynamicObject ecGoodsDyn : ecGoodsDyns) {
                 res.put(ecGoodsDyn.getLong("id"), ecGoodsDyn.getString("source"));
             }
         }
    	return res;
    }
    
    private static DynamicObjectCollection getGoodsDyns(List<Long> goodsIds) {
        String selectFields = "id,source";
        QFilter filter = new QFilter("id", "in", goodsIds);
        return QueryServiceHelper.query("pmm_prodmanage", selectFields, new QFilter[] {filter});
    }

    private static DynamicObjectCollection queryMallGoods(Set<Long> nonSyncGoodsIdSet) {
        // Only audited (BillStatusEnum.AUDIT) and enabled mall goods are returned. The select list
        // supplies the fields convertEcGoodsToProdManage reads, such as mainpic, group, unitid,
        // brandid, barcode and createtime.
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("status", "=", BillStatusEnum.AUDIT.getVal()));
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("id", "in", nonSyncGoodsIdSet));
        String selectFields =
                "id,number,name,mainpic,source,model,group,group.number,group.name,unitid,brandid,createtime,barcode";
        return QueryServiceHelper.query("pbd_mallgoods", selectFields, filters.toArray(new QFilter[0]));
    }
    /**
     * 得到税率到税率档案的映射，只返回增值税
     * @return   			 
     */
    public static Map<BigDecimal /*taxrate*/, Long /*taxrateId*/> getTaxrate2TaxrateIdMap() {
        // Keeps only enabled tax rates whose tax category number is "001".
        Map<BigDecimal, Long> res = new HashMap<>(32);
        QFilter tqfilter = new QFilter("taxcategoryid.number", "=", "001").and("enable", "=", "1");
        Map<Object, DynamicObject> taxrateMap = BusinessDataServiceHelper.loadFromCache("bd_taxrate",
                "id,number,name,taxrate", new QFilter[] { tqfilter }, "issystem");
        for (DynamicObject taxrateDyn : taxrateMap.values()) {
            // Keys have their trailing zeros stripped so that 13.00 and 13 give the same key.
            // BigDecimal.equals compares scale, so callers must strip their lookup value the same
            // way. Two records with the same rate leave only one id.
            res.put(taxrateDyn.getBigDecimal("taxrate").stripTrailingZeros(), taxrateDyn.getLong("id"));
        }
        return res;
    }
    
    /**
     * 获取图片地址
     * */
    public static String getPictureUrl(String pictureUrl){
    	// A non-empty path without "http" is treated as relative and expanded by
    	// UrlService.getImageFullUrl. Absolute URLs, empty strings and null are returned
    	// unchanged.
    	if (!StringUtils.isEmpty(pictureUrl)&&!pictureUrl.contains("http") && !pictureUrl.contains("https")) {
    		return UrlService.getImageFullUrl(pictureUrl);
    	} else {
    		return pictureUrl;
    	}
    }
    
    /**
     * 同步商城商品到管理商品pmm_prodmanage
     * @param goodsIdSet
     * @return
     */
    public static DynamicObject[] syncEcGoodsToGoodsManage(Set<Long> goodsIdSet){
    	// Empty input returns an empty array without any query. When no goods can be converted the
    	// method returns null, so callers must handle both an empty array and null.
    	log.info("syncToGoodsManage goodsIdSet:" + goodsIdSet);
        if (goodsIdSet.isEmpty()) {
            return new DynamicObject[0];
        }
        Map<Long, DynamicObject> id2GoodsManageMap = covertEcGoodsToProdManage(goodsIdSet);
        if (!id2GoodsManageMap.isEmpty()) {
        	//提交更新商品
            List<DynamicObject> saveGoodsDyns = new ArrayList<>(goodsIdSet.size());
            saveGoodsDyns.addAll(id2GoodsManageMap.values());
            if(!saveGoodsDyns.isEmpty()){
                // The save uses the "ecsave" operation with MalBizFowUtil's default option, and
                // its result goes through CommonUtil.check before anything is returned.
                CommonUtil.check(OperationServiceHelper.executeOperate("ecsave", "pmm_prodmanage",
                		saveGoodsDyns.toArray(new DynamicObject[0]), MalBizFowUtil.createDefaultOpiton()));
            }
            log.info("success.save:{0}", saveGoodsDyns.size());
            // Returns the converted objects, not reloaded copies of what was saved.
            return id2GoodsManageMap.values().toArray(new DynamicObject[0]);

        }
        return null;
    }
    
    /**
     * 将商品转成管理商品
     * @param goodsIdSet
     * @return
     */
    public static Map<Long, DynamicObject> covertEcGoodsToProdManage(Set<Long> goodsIdSet) {
        // Managed products reuse the mall goods id (see convertEcGoodsToProdManage), so existing
        // pmm_prodmanage records are loaded with the same ids and updated instead of duplicated.
        if (goodsIdSet.isEmpty()) {
            return new HashMap<>();
        }
        DynamicObject[] prodDyns = BusinessDataServiceHelper.load(goodsIdSet.toArray(),
        		BusinessDataServiceHelper.newDynamicObject("pmm_prodmanage").getDynamicObjectType());
        
        Map<Long,DynamicObject> prodDynMap = new HashMap<>(goodsIdSet.size() << 2);
        for(DynamicObject prodDyn:prodDyns){
        	prodDynMap.put(prodDyn.getLong("id"), prodDyn);
        }
        
        // Only audited, enabled mall goods are converted. Ids missing from pbd_mallgoods produce
        // no entry.
        DynamicObjectCollection ecGoodsCol = queryMallGoods(goodsIdSet);
        Map<Long, DynamicObject> res = new HashMap<>(goodsIdSet.size() << 2);
        //连接状态正常并且维护平台对接授权的供应商
        Map<String, DynamicObject> runningAuthDyos = getRunningAuthDyos();
        Set<Long> supplierIdSet = new HashSet<>(runningAuthDyos.size());
        for (DynamicObject authDyo : runningAuthDyos.values()) {
            supplierIdSet.add(authDyo.getLong("malsupplier.id"));
        }
        Map<Object, DynamicObject> supplierMap = BusinessDataServiceHelper.loadFromCache(supplierIdSet.toArray(),"bd_malsupplier");
        for (DynamicObject ecGoods : ecGoodsCol) {
        	// The admission is found by the goods' source platform. Goods whose platform has no
        	// running admission are skipped and left out of the result.
        	DynamicObject authDyo = runningAuthDyos.get(ecGoods.getString("source"));
        	if(authDyo != null){
        		//转管理商品，且设置管理商品信息
                DynamicObject prod = convertEcGoodsToProdManage(ecGoods,authDyo,prodDynMap,supplierMap);
                res.put(prod.getLong("id"), prod);
        	}
        }
        return res;
    }

    /**
     * 连接状态正常并且维护平台对接授权的信息 [platform,authDyo]
     * @return
     */
    private static Map<String,DynamicObject> getRunningAuthDyos(){
    	
    	// An admission counts as running when openstatus is "2" and enable is "1". The
    	// self-operated platform is excluded.
    	QFilter filter = new QFilter("openstatus", "=", "2")
                .and(new QFilter("enable", "=", "1"));
    	filter.and("platform","!=",EcPlatformEnum.ECPLATFORM_SELF.getVal());
        Map<Object, DynamicObject> authDyoMap = BusinessDataServiceHelper.loadFromCache(
        		"pmm_ecadmit","platform,malsupplier,malsupplier.id,standard,standard.id,mesureunits,mesureunits.id,currency,currency.id",new QFilter[] { filter });
        Map<String, DynamicObject> res = new HashMap<>(authDyoMap.size() << 2);
        for(DynamicObject authDyo : authDyoMap.values()) {
        	// Keyed by platform; when several admissions share a platform, the one read last is
        	// kept.
        	res.put(authDyo.getString("platform"), authDyo);
        }
        return res;

    }
    
    /**
     * 商城商品转管理商品
     * @param ecGoods
     * @param authDyo
     * @return
     */
    private static DynamicObject convertEcGoodsToProdManage(DynamicObject ecGoods, DynamicObject authDyo,Map<Long, DynamicObject> prodDynMap,Map<Object, DynamicObject> supplierMap) {
    	
        String source = ecGoods.getString("source");
        // The existing managed record with the same id is updated when one was loaded; otherwise a
        // new pmm_prodmanage object is filled.
        DynamicObject prod = prodDynMap.getOrDefault(ecGoods.getLong("id"),BusinessDataServiceHelper.newDynamicObject("pmm_prodmanage"));
        long supplierId = authDyo.getLong("malsupplier_id");
        // The managed record takes the mall goods id, which is what lets covertEcGoodsToProdManage
        // find and update it on the next sync.
        prod.set("id", ecGoods.get("id"));// 使用商城商品id
        prod.set("number", ecGoods.getString("number"));
        prod.set("name", ecGoods.getString("name"));
        prod.set("model", ecGoods.getString("model"));
        prod.set("thumbnail", ecGoods.getString("mainpic"));
        // A zero supplier id from the admission leaves the supplier field as it was.
        if(supplierId != 0l){
        	prod.set("supplier", supplierMap.get(supplierId));
        }
        // Standard and currency come from the admission, while the unit comes from the mall goods
        // itself.
        prod.set("standard", authDyo.getLong("standard.id"));
        //计量单位先从商城商品里面取值
        prod.set("unit", ecGoods.getLong("unitid"));
        //币种的默认
        prod.set("curr", authDyo.getLong("currency.id"));
        prod.set("category_id", ecGoods.getLong("group"));
        // A fresh mdr_goodsclass object filled from the mall goods group's id, number and name is
        // attached as the category, in addition to category_id.
        DynamicObject categoryDyn = BusinessDataServiceHelper.newDynamicObject("mdr_goodsclass");
        categoryDyn.set("number", ecGoods.get("group.number"));
        categoryDyn.set("name", ecGoods.get("group.name"));
        categoryDyn.set("id", ecGoods.getLong("group"));
        prod.set("category", categoryDyn);

		// Origin, status and enable are set to fixed values on every conversion, overwriting
		// whatever an existing record held.
		prod.set("origin", "1");             // 商品来源
        prod.set("status", "C");             // 状态
        prod.set("enable", "1");             // 是否有效

        prod.set("source", source);
        // Every converted record gets the MalStatusEnum.B mall status and a fixed centralpurtype
        // of "1".
        prod.set("mallstatus", MalStatusEnum.B.getVal());
        prod.set("brand", ecGoods.getLong("brandid"));
        prod.set("centralpurtype", "1");//集采类型，非集采
        prod.set("barcode", ecGoods.getString("barcode"));
        prod.set("createtime", ecGoods.getDate("createtime"));
        return prod;
    }


    /**
     * 根据商品platform获取对应供应商
     * @Desc 
     * @param source
     * @return   			 
     */
    private static DynamicObject getEcSupplierDyn(String source) {
        // Resolves the supplier through MalOrderUtil.getEcSupplierId for the platform source. A
        // zero id returns null without loading anything.
        Long supplierId = MalOrderUtil.getEcSupplierId(source);
        if (supplierId != 0L) {
            return BusinessDataServiceHelper.loadSingleFromCache(supplierId, "bd_supplier");
        }
        return null; 
    }
}
