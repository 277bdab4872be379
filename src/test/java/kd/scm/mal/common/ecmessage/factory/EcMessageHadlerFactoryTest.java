/*
 * Checks the DL and XFS message handler factories. Each message type value should resolve to its
 * own handler class. Blank, unknown and unserved types should throw KDBizException. registerHadler
 * should refuse a blank type or a null handler, yet make a new type resolvable.
 */
package kd.scm.mal.common.ecmessage.factory;

import static org.junit.Assert.*;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.scm.mal.common.ecmessage.enums.DlMsgTypeEnum;
import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.dl.*;
import kd.scm.mal.common.ecmessage.msg.xfs.*;

public class EcMessageHadlerFactoryTest {

    private final EcMessageHandlerFactory[] factories = {new DlMessageHadlerFactory(), new XfsMessageHadlerFactory()};

    @Test
    public void eachTypeGetsItsHandler() {
        // Indexed by enum ordinal, so this order must follow the declaration order of
        // DlMsgTypeEnum.
        Class<?>[] dl = {DlPriceMessageHandler.class, DlProdChangeMessageHadler.class, DlDeliverdOrderMessageHandler.class,
                DlCancelOrderMessageHandler.class, DlOrderDeliverdMessageHandler.class, DlReturnStateMessageHandler.class,
                DlInvoiceAuditMessageHandler.class};
        for (DlMsgTypeEnum type : DlMsgTypeEnum.values()) {
            assertEquals(dl[type.ordinal()], factories[0].getMessageHadler(type.getVal()).getClass());
        }
        // The null sits at RETURN_NOTIFY's slot, which the loop below skips.
        Class<?>[] xfs = {XfsProdAddMessageHandler.class, XfsProdUpdateMessageHandler.class, XfsProdPriceMessageHandler.class,
                XfsProdStatusMessageHandler.class, XfsSplitOrderMessageHandler.class, XfsOrderStateMessageHandler.class,
                XfsDeliverdOrderMessageHandler.class, XfsCancelOrderMessageHandler.class, null, XfsAfterOrderStateMessageHandler.class,
                XfsInvoiceStateMessageHandler.class, XfsOrderCheckUpsertMessageHandler.class};
        for (XfsMsgTypeEnum type : XfsMsgTypeEnum.values()) {
            if (type != XfsMsgTypeEnum.RETURN_NOTIFY) {
                assertEquals(xfs[type.ordinal()], factories[1].getMessageHadler(type.getVal()).getClass());
            }
        }
    }

    @Test
    public void blankUnknownAndUnservedTypesThrow() {
        for (EcMessageHandlerFactory factory : factories) {
            // "1" is only the prefix of DL's "1_0" and "1_1"
            for (String type : new String[]{null, " ", "1"}) {
                assertThrows(KDBizException.class, () -> factory.getMessageHadler(type));
            }
        }
        // RETURN_NOTIFY has a value but no handler, so lookup throws.
        assertThrows(KDBizException.class, () -> factories[1].getMessageHadler(XfsMsgTypeEnum.RETURN_NOTIFY.getVal()));
    }

    @Test
    public void registerRefusesBlankTypeOrNullHandler() {
        for (EcMessageHandlerFactory factory : factories) {
            DlCancelOrderMessageHandler handler = new DlCancelOrderMessageHandler();
            assertThrows(KDBizException.class, () -> factory.registerHadler(" ", handler));
            assertThrows(KDBizException.class, () -> factory.registerHadler("77_7", null));
            // The failed registrations above left 77_7 unknown.
            assertThrows(KDBizException.class, () -> factory.getMessageHadler("77_7"));
            factory.registerHadler("77_7", handler);
            // After registering, lookup returns the very instance that was registered.
            assertSame(handler, factory.getMessageHadler("77_7"));
        }
    }
}
