/*
 * Lookup contract for handlers: getMessageHadler returns the handler for a msgtype code, and
 * registerHadler binds a code to an AbstractMessageHandler.
 */
package kd.scm.mal.common.ecmessage.factory;

import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.MessageHadler;

/**
 * 电商消息处理器工厂：按消息类型取处理器
 */
public interface EcMessageHandlerFactory {

    MessageHadler getMessageHadler(String msgType);

    void registerHadler(String msgType, AbstractMessageHandler handler);
}
