/*
 * Looks up shipping address rows in mal_address and administrative division rows in
 * bd_admindivision, and checks a division against the numbers returned by JdApiUtil. Most address
 * lookups build a QFilter array and pass it to queryAddress, so they share one field list and
 * return at most one row. getWholeAddress and validateJdOrderAddress both start from
 * getAdmindivisionById and read its fullname, whose parts are joined by PARTITION.
 * validateJdAddress asks getJdAdrNumFromApi for a three-part number, trims it for the four cities
 * isMunicipality matches, and compares it part by part with the stored number.
 */
package kd.scm.mal.common.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.jd.JdApiUtil;
import kd.sdk.annotation.SdkDeprecated;

import net.sf.json.JSONObject;

/**
 * mal收货地址信息获取
 */
public class MalAddressUtil {
    private static final Log log = LogFactory.getLog("MalAddressUtil");
    /**
     * 京东设备的默认收货地址
     */
    public static final String DEFAULTJDADRNUM = "19_1607_3155_62118";
    /**
     * Separator between the parts of a division fullname and of the API address numbers;
     * getWholeAddress splits on it and the API methods join with it.
     */
    public static final char PARTITION = '_';

    /**
     * 获取默认收货地址信息
     *
     * @return
     */
    @SdkDeprecated
    public static DynamicObject getDefaultAddress() {
        // The current user id from the request context is turned into a string so the call reuses
        // the empty and "null" checks in getAddress.
        String userId = String.valueOf(RequestContext.get().getCurrUserId());
        return getAddress(userId);
    }

    /**
     * 获取当前用户默认收货地址
     * @param userId
     * @return
     */
    public static DynamicObject getAddress(String userId) {
        // A blank id or the literal text "null" gives null instead of reaching Long.parseLong,
        // which would throw on either; any other non-numeric id still throws
        // NumberFormatException.
        if (StringUtils.isEmpty(userId) || StringUtils.equals("null", userId)) {
            return null;
        }
        // All three filters must match: a row created by this user, with default equal to '1' and
        // type equal to 'A'.
        QFilter[] qFilters = new QFilter[3];
        QFilter userIdQfilter = new QFilter("creator", QCP.equals, Long.parseLong(userId));
        qFilters[0] = userIdQfilter;
        QFilter defaultQfilter = new QFilter("default", QCP.equals, '1');
        qFilters[1] = defaultQfilter;
        QFilter typeQfilter = new QFilter("type", QCP.equals, 'A');
        qFilters[2] = typeQfilter;
        return queryAddress(qFilters);
    }

    /**
     * 校验地址重复性
     * @param wholeAddress
     * @return
     */
    public static DynamicObject getAddressByWholeAddress(String wholeAddress) {
        // Only rows created by the current user count, so the same whole address saved by another
        // user is not reported as a match.
        QFilter[] qFilters = new QFilter[2];
        QFilter wholeaddressFilter = new QFilter("wholeaddress", QCP.equals, wholeAddress);
        QFilter userFilter = new QFilter("creator", QCP.equals, RequestContext.get().getCurrUserId());
        qFilters[0] = wholeaddressFilter;
        qFilters[1] = userFilter;
        return queryAddress(qFilters);
    }

    /**
     * 查询单个国家/地区、省/市/区信息
     *
     * @param addressId
     * @return
     */
    @SdkDeprecated
    public static DynamicObject getAdmindivisionById(String addressId) {
        if (StringUtils.isEmpty(addressId) || StringUtils.equals("null", addressId)) {
            return null;
        }
        QFilter[] filters = new QFilter[1];
        QFilter filter = new QFilter("id", QCP.equals, Long.parseLong(addressId));
        filters[0] = filter;
        String selectFields = "id,number,name,fullname,level,country";
        return QueryServiceHelper.queryOne("bd_admindivision", selectFields, filters);
    }

    /**
     * 获取默认地址编码
     *
     * @return
     */
    public static Long getDefaultAdmindivisionId() {
        DynamicObject addressDyn = getDefaultAddress();
        if (addressDyn != null) {
            return addressDyn.getLong("address");
        }
        // 0L is returned when the current user has no default address, so callers must treat 0 as
        // not found; no exception is raised.
        return 0L;
    }

    /**
     * 根据地址ID转DyamicObject
     *
     * @param addressId
     * @return
     */
    @SdkDeprecated
    public static DynamicObject queryAddressById(Long addressId) {
        QFilter[] filters = new QFilter[1];
        QFilter filter = new QFilter("id", QCP.equals, addressId);
        filters[0] = filter;
        return queryAddress(filters);
    }

    /**
     * 批量查询地址
     *
     * @param addressIds
     * @return
     */
    public static DynamicObjectCollection batchGetAdmindivisionById(Collection<String> addressIds) {
        // Sizing the set at size/0.75 keeps it from growing under the default load factor; for 3
        // ids the capacity hint is 4. Duplicate ids collapse into one Long, and a non-numeric id
        // makes Long.valueOf throw.
        Set<Long> addrIds = new HashSet<>((int) (addressIds.size() / 0.75));
        addressIds.forEach(id -> addrIds.add(Long.valueOf(id)));
        QFilter[] filters = new QFilter[1];
        QFilter filter = new QFilter("id", QCP.in, addrIds);
        filters[0] = filter;
        String selectFields = "id,number,name,fullname";
        return QueryServiceHelper.query("bd_admindivision", selectFields, filters);
    }

    /**
     * 根据收货地址编码查询收货地址动态对象
     *
     * @param number
     * @return
     */
    public static DynamicObject getReceiptAddressDynByAddressNumber(String number) {
        QFilter[] qFilters = new QFilter[1];
        QFilter addressNumberFilter = new QFilter("address", QCP.equals, number);
        qFilters[0] = addressNumberFilter;
        return queryAddress(qFilters);
    }

    /**
     * 查询地址
     *
     * @param filters
     * @return
     */
    public static DynamicObject queryAddress(QFilter[] filters) {
        //收货地址名称,收货地址,完整地址,京东地址编号
        String selectFields = "id,name,phone," +
                "address,wholeaddress,mapaddress,jdaddressnum,email,postalcode,type";
        // queryOne yields null when no row matches the filters, which every caller of this method
        // passes on unchanged.
        return QueryServiceHelper.queryOne("mal_address", selectFields, filters);
    }

    /**
     * 获取完整的收货地址
     *
     * @param admindivisionId
     * @param detailAddress
     * @return
     */
    public static String getWholeAddress(String admindivisionId, String detailAddress) {
        DynamicObject admindivisionDyn = getAdmindivisionById(admindivisionId);
        // An empty id or a division that is not found returns the detail text unchanged.
        if (StringUtils.isEmpty(admindivisionId) || admindivisionDyn == null) {
            return detailAddress;
        }

        String fullName = admindivisionDyn.getString("fullname");
        //截取地址_
        String[] admindivisions = fullName.split(String.valueOf(PARTITION));
        StringBuilder sb = new StringBuilder();
        //转化为名称，循环拼接
        for (int i = 0; i < admindivisions.length; i++) {
            sb.append(admindivisions[i]);
        }
        sb.append(detailAddress);
        return sb.toString();
    }

    /**
     * 根据fullname查询地址
     *
     * @param fullname
     * @return
     */
    public static long getAddressIdByFullname(String fullname) {
        // 0 is returned when no division has exactly this fullname.
        long adrId = 0L;
        QFilter[] filters = new QFilter[1];
        QFilter filter = new QFilter("fullname", QCP.equals, fullname);
        filters[0] = filter;
        String selectFields = "id";
        DynamicObject dyn = QueryServiceHelper.queryOne("bd_admindivision", selectFields, filters);
        if (dyn != null) {
            adrId = dyn.getLong("id");
        }
        return adrId;
    }


    /**
     * 校验京东的收货地址是否是配送范围内的地址
     *
     * @param addressName 地址名称
     * @param addressNum  京东的地址编号
     */
    public static boolean validateJdAddress(String addressName, String addressNum) {
        // Only the first three parts come back from the API; for example an API number "1_2_3"
        // checked against a stored "1_2_3_4" passes, while a stored "1_2_30_4" fails because
        // "1_2_30_4_" does not start with "1_2_3_".
        String jdAdrNum = getJdAdrNumFromApi(addressName,true);

        // For a name matching isMunicipality only the first two parts are kept and the trailing
        // separator is removed, so "1_2_3" becomes "1_2" and any stored number starting with
        // "1_2_" passes.
        if (isMunicipality(addressName)) {
            String[] strs = jdAdrNum.split("_");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < strs.length; i++) {
                if (i < 2) {
                    sb.append(strs[i]).append(PARTITION);
                }
            }
            jdAdrNum = sb.delete(sb.length() - 1, sb.length()).toString();
        }

        // Passes when addressNum starts with the API number's whole segments.
        if ((addressNum + PARTITION).startsWith(jdAdrNum + PARTITION)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是直辖市，直辖市的校验特殊对待
     *
     * @param address
     * @return
     */
    public static boolean isMunicipality(String address) {
        if (address == null) {
            return false;
        }
        // The pattern is loaded through ResManager under key MalAddressUtil_1, so a localized
        // resource can replace it; the default matches any text containing one of the four city
        // names anywhere.
        String regex = ResManager.loadKDString(".*(重庆|北京|上海|天津).*",
                "MalAddressUtil_1", "scm-mal-common", new Object[0]);
        return address.matches(regex);
    }

    /**
     * 根据地址id，校验是否是能够配送的地址，不能够配送时抛出异常
     * 目前只支持京东商品
     *
     * @param admindivisionId 地址id
     * @param addressNum      京东的地址编号
     */
    public static void validateJdOrderAddress(String admindivisionId, String addressNum) {
        DynamicObject admindivisionDyn = getAdmindivisionById(admindivisionId);
        // An id that is blank, "null" or not found skips the check silently rather than raising an
        // error.
        if (admindivisionDyn == null) {
            return;
        }
        if (!validateJdAddress(admindivisionDyn.getString("fullname"), addressNum)) {
            // The failure is logged with the division id and the number before the KDBizException
            // is thrown, which stops the caller.
            log.error("@@提交订单时校验地址失败：" + admindivisionId + '|' + addressNum);
            throw new KDBizException(ResManager.loadKDString("京东地址校验存在问题，请检查收货地址并补充完整，可尝试重新保存收货地址解决问题。",
                    "MalAddressUtil_0", "scm-mal-common", new Object[0]));
        }
    }

    /**
     * 通过京东接口获取地址编号，isThird为true时只取省_市_县三级
     *
     * @param address
     * @param isThird
     * @return
     */
    public static String getJdAdrNumFromApi(String address, boolean isThird) {
        // The address text is sent to JdApiUtil and its JSON reply is read for provinceId, cityId,
        // countyId and, unless isThird, townId.
        JSONObject jdAdr = JSONObject.fromObject(JdApiUtil.getAddressJonString(address));
        StringBuilder sb = new StringBuilder();
        sb.append(jdAdr.getString("provinceId")).append(PARTITION)
                .append(jdAdr.getString("cityId")).append(PARTITION)
                .append(jdAdr.getString("countyId"));
        if (!isThird) {
            sb.append(PARTITION);
            // json-lib renders a JSON null townId as the text "null", which is replaced by '0';
            // province 1, city 2, county 3 and a null town give "1_2_3_0".
            if ("null".equals(jdAdr.getString("townId"))) {
                sb.append('0');
            } else {
                sb.append(jdAdr.getString("townId"));
            }
        }
        return sb.toString();
    }
}
