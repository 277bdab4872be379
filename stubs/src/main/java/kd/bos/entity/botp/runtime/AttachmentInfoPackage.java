package kd.bos.entity.botp.runtime;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the platform class of this name: {@code persist} writes one row into the store's
 * "bos_attachmentpanel" entity with appid, formid, pkid and the attachment info.
 */
public class AttachmentInfoPackage {

    private String appId;

    private String formId;

    private Object pkId;

    private Map<String, List<AttachmentItemInfo>> attachmentInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setAttachmentInfo(Map<String, List<AttachmentItemInfo>> attachmentInfo) {
        this.attachmentInfo = attachmentInfo;
    }

    public void persist() {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_attachmentpanel");
        row.set("appid", appId);
        row.set("formid", formId);
        row.set("pkid", pkId);
        row.set("attachmentinfo", attachmentInfo);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
