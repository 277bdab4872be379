package kd.bos.entity.botp.runtime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform class of this name: the attachment panels of the converted bills,
 * bill id -> panel -> attachments, filled by the host.
 */
public class ConvertOperationResult {

    private final Map<Object, Map<String, List<AttachmentItemInfo>>> billAttachmentPanelInfos = new LinkedHashMap<>();

    public Map<Object, Map<String, List<AttachmentItemInfo>>> getBillAttachmentPanelInfos() {
        return billAttachmentPanelInfos;
    }
}
