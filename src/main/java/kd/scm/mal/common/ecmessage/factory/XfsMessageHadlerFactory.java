package kd.scm.mal.common.ecmessage.factory;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.scm.common.helper.apiconnector.api.util.ReadLockFreeMap;
import kd.scm.mal.common.ecmessage.enums.XfsMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.MessageHadler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsAfterOrderStateMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsCancelOrderMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsDeliverdOrderMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsInvoiceStateMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsOrderCheckUpsertMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsOrderStateMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsProdAddMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsProdPriceMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsProdStatusMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsProdUpdateMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xfs.XfsSplitOrderMessageHandler;

/**
 * Resolves an XFS message type code to a shared handler instance held in a static map that the
 * class initializer fills. getMessageHadler throws KDBizException when the code is blank or maps
 * to no handler, and registerHadler adds or sets entries at runtime. RETURN_NOTIFY is put with a
 * null value, so until a handler is registered for it, looking it up fails exactly like an unknown
 * code.
 */
public class XfsMessageHadlerFactory implements EcMessageHandlerFactory{

    private static final ReadLockFreeMap<String, MessageHadler> HADLERCACHE = new ReadLockFreeMap<>();

    static {
        // Eleven of the twelve XfsMsgTypeEnum codes get a handler here; the order of the puts does
        // not matter, because each code is a distinct key.
        HADLERCACHE.put(XfsMsgTypeEnum.PROD_STATUS.getVal(), new XfsProdStatusMessageHandler());

        HADLERCACHE.put(XfsMsgTypeEnum.PROD_ADD.getVal(),new XfsProdAddMessageHandler());

        HADLERCACHE.put(XfsMsgTypeEnum.PROD_UPDATE.getVal(),new XfsProdUpdateMessageHandler());

        HADLERCACHE.put(XfsMsgTypeEnum.PROD_PRICE.getVal(),new XfsProdPriceMessageHandler());

        HADLERCACHE.put(XfsMsgTypeEnum.ORDER_SPLIT.getVal(),new XfsSplitOrderMessageHandler());

        HADLERCACHE.put(XfsMsgTypeEnum.ORDER_DELIVERED.getVal(),new XfsDeliverdOrderMessageHandler());

        HADLERCACHE.put(XfsMsgTypeEnum.ORDER_CANCELED.getVal(),new XfsCancelOrderMessageHandler());

        HADLERCACHE.put(XfsMsgTypeEnum.ORDER_STATE.getVal(),new XfsOrderStateMessageHandler());

        HADLERCACHE.put(XfsMsgTypeEnum.INVOICE.getVal(),new XfsInvoiceStateMessageHandler());

        HADLERCACHE.put(XfsMsgTypeEnum.RETURN_STATE.getVal(),new XfsAfterOrderStateMessageHandler());

        // Code 400 is stored with a null value, which getMessageHadler treats as missing, so a
        // RETURN_NOTIFY lookup throws until registerHadler supplies a handler for 400.
        HADLERCACHE.put(XfsMsgTypeEnum.RETURN_NOTIFY.getVal(),null);

        HADLERCACHE.put(XfsMsgTypeEnum.ORDER_CHECK_UPSERT.getVal(),new XfsOrderCheckUpsertMessageHandler());
    }

    @Override
    public MessageHadler getMessageHadler(String msgType) {
        // An absent key and a null value fail the same way; for 400 the message is Init XFS
        // 400MessageHadler Failed!, with no space before MessageHadler.
        if(StringUtils.isBlank(msgType) || null == HADLERCACHE.get(msgType)){
            throw new KDBizException("@@@XfsMessageHadlerFactory: Init XFS " + msgType + "MessageHadler Failed!");
        }

        return HADLERCACHE.get(msgType);
    }

    @Override
    public void registerHadler(String msgType, AbstractMessageHandler handler) {
        // A null or blank code is rejected before any map write, so no entry can be keyed by an
        // empty code.
        if(StringUtils.isBlank(msgType)){
            throw new KDBizException("@@@XfsMessageHadlerFactory can not be null or empty String!");
        }

        // Null is refused here, so unlike the static block this method cannot leave a code mapped
        // to no handler.
        if(null == handler){
            throw new KDBizException("@@@XfsMessageHadlerFactory " + msgType + " MessageFacory Failed!");
        }

        // The map is static, so the handler becomes visible to every factory instance; registering
        // 400 here is the only way in this class to make RETURN_NOTIFY resolvable.
        HADLERCACHE.put(msgType,handler);
    }
}
