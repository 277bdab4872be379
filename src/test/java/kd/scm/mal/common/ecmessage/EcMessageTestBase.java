/*
 * Gives e-commerce message tests a way to record API flow calls, save pbd_apimessage rows to feed
 * handlers, read retry counts back and build a mall order with its purchase order. record
 * registers, for each flow number, a recorder with ApiAccessor that appends every input to calls.
 * assertFlow then expects exactly one call with the given inputs.
 */
package kd.scm.mal.common.ecmessage;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.mal.common.MalTestBase;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

public abstract class EcMessageTestBase extends MalTestBase {

    protected static final EcPlatformEnum CG = EcPlatformEnum.ECPLATFORM_CG, DL = EcPlatformEnum.ECPLATFORM_DL,
            JD = EcPlatformEnum.ECPLATFORM_JD, JDPRO = EcPlatformEnum.ECPLATFORM_JDPRO, SN = EcPlatformEnum.ECPLATFORM_SUNING,
            XY = EcPlatformEnum.ECPLATFORM_XY, XFS = EcPlatformEnum.ECPLATFORM_XFS, ZKH = EcPlatformEnum.ECPLATFORM_ZKH;

    /**
     * Flow number to the inputs of its calls, in call order; JUnit makes a new instance for each
     * test, and a test clears it between cases.
     */
    protected final Map<String, List<Object>> calls = new HashMap<>();

    protected void record(String... numbers) {
        for (String number : numbers) {
            ApiAccessor.register(number, in -> calls.computeIfAbsent(number, k -> new ArrayList<>()).add(in));
        }
    }

    protected void assertFlow(String number, String... inputs) {
        // Expects one recorded call whose input is a one-element list holding the set of inputs,
        // so input order and repeats don't matter and a second call fails.
        assertEquals(number, singletonList(singletonList(new HashSet<>(asList(inputs)))), calls.get(number));
    }

    // msgtype and result JSON without braces, pair by pair
    protected static DynamicObject[] msgs(EcPlatformEnum platform, String... typeResults) {
        List<Long> ids = new ArrayList<>();
        // Pairs are read as type, then result; msgid takes the pair's start index (M0, M2 and so
        // on), and every row starts with status 0 and no retries.
        for (int i = 0; i < typeResults.length; i += 2) {
            ids.add(save("pbd_apimessage", "systype", platform.getVal(), "msgid", "M" + i, "msgtype", typeResults[i],
                    "status", "0", "result", "{" + typeResults[i + 1] + "}", "retrytimes", 0).getLong("id"));
        }
        // The rows are handed back as loaded by EcMessageUtil.getMsgDyoCol, not as the saved
        // copies.
        return EcMessageUtil.getMsgDyoCol(ids);
    }

    protected static List<Integer> retries(DynamicObject[] msgs) {
        List<Integer> res = new ArrayList<>();
        for (DynamicObject msg : msgs) {
            // Reloads each row because handlers save the retry count to the store.
            res.add(load("pbd_apimessage", msg.get("id")).getInt("retrytimes"));
        }
        return res;
    }

    // a mall order line per logistics status, each made into a purchase order line
    protected static DynamicObject purOrder(String ecEntity, EcPlatformEnum platform, String orderId, String... logStatuses) {
        DynamicObject ecOrder = save(ecEntity, "orderid", orderId);
        DynamicObject malOrder = obj("mal_order", "jdorderid", orderId, "platform", platform.getVal());
        for (String status : logStatuses) {
            entry(malOrder, "entryentity", "order", ecOrder, "erplogstatus", status);
        }
        // The mall order is saved first so its lines have ids for the purchase lines to point at.
        save(malOrder);
        DynamicObject purOrder = obj("pur_order");
        for (DynamicObject line : malOrder.getDynamicObjectCollection("entryentity")) {
            // Each purchase line points back to its mall order and line through srcbillid and
            // srcentryid, with qty 1.
            entry(purOrder, "materialentry", "srcbillid", malOrder.get("id"), "srcentryid", line.get("id"), "qty", BigDecimal.ONE);
        }
        return save(purOrder);
    }
}
