/*
 * Resolves a DL message type code to a handler kept in a static map, which the class initializer
 * fills with one handler for each of the seven DlMsgTypeEnum values. getMessageHadler returns the
 * registered instance and throws KDBizException for a blank or unknown code, while registerHadler
 * adds entries to the same map at runtime. Each handler is a single shared instance returned on
 * every lookup.
 */
package kd.scm.mal.common.ecmessage.factory;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.scm.common.helper.apiconnector.api.util.ReadLockFreeMap;
import kd.scm.mal.common.ecmessage.enums.DlMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.MessageHadler;
import kd.scm.mal.common.ecmessage.msg.dl.DlCancelOrderMessageHandler;
import kd.scm.mal.common.ecmessage.msg.dl.DlDeliverdOrderMessageHandler;
import kd.scm.mal.common.ecmessage.msg.dl.DlInvoiceAuditMessageHandler;
import kd.scm.mal.common.ecmessage.msg.dl.DlOrderDeliverdMessageHandler;
import kd.scm.mal.common.ecmessage.msg.dl.DlPriceMessageHandler;
import kd.scm.mal.common.ecmessage.msg.dl.DlProdChangeMessageHadler;
import kd.scm.mal.common.ecmessage.msg.dl.DlReturnStateMessageHandler;

public class DlMessageHadlerFactory implements EcMessageHandlerFactory{

    /**
     * Static, so every instance of this factory sees the same map, including entries added through
     * registerHadler.
     */
    private static final ReadLockFreeMap<String, MessageHadler> HADLERCACHE = new ReadLockFreeMap<>();

    static {
        HADLERCACHE.put(DlMsgTypeEnum.PROD_CHANGE.getVal(),new DlProdChangeMessageHadler());
        HADLERCACHE.put(DlMsgTypeEnum.ORDER_DELIVERED.getVal(),new DlDeliverdOrderMessageHandler());
        HADLERCACHE.put(DlMsgTypeEnum.ORDER_CANCELED.getVal(),new DlCancelOrderMessageHandler());
        HADLERCACHE.put(DlMsgTypeEnum.ORDER_DELIVERED_NEW.getVal(),new DlOrderDeliverdMessageHandler());
        HADLERCACHE.put(DlMsgTypeEnum.PRICE.getVal(),new DlPriceMessageHandler());
        HADLERCACHE.put(DlMsgTypeEnum.INVOICE.getVal(),new DlInvoiceAuditMessageHandler());
        HADLERCACHE.put(DlMsgTypeEnum.RETURN_STATE.getVal(),new DlReturnStateMessageHandler());
    }

    @Override
    public MessageHadler getMessageHadler(String msgType) {
        // isBlank runs first, so null or blank codes fail before the map is read; for code 9 the
        // message reads Init DL 9MessageHadler Failed!, with no space before MessageHadler.
        if(StringUtils.isBlank(msgType) || null == HADLERCACHE.get(msgType)){
            throw new KDBizException("@@@DlMessageHadlerFactory: Init DL " + msgType + "MessageHadler Failed!");
        }

        return HADLERCACHE.get(msgType);
    }

    @Override
    public void registerHadler(String msgType, AbstractMessageHandler handler){
        if(StringUtils.isBlank(msgType)){
            throw new KDBizException("@@@DlMessageHadlerFactory can not be null or empty String!");
        }

        // Refusing null keeps every runtime entry usable, because getMessageHadler treats a null
        // value as unregistered and throws.
        if(null == handler){
            throw new KDBizException("@@@DlMessageHadlerFactory " + msgType + " MessageFacory Failed!");
        }

        HADLERCACHE.put(msgType,handler);
    }
}
