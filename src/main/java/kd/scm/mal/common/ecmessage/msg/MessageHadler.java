package kd.scm.mal.common.ecmessage.msg;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 电商消息处理器
 */
public interface MessageHadler {

    /**
     * 处理一批 pbd_apimessage 消息，处理成功返回true
     */
    boolean doExcute(DynamicObject[] messageDyos);
}
