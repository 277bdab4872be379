/*
 * One static instance shared by all callers; ids start at 0 and the language at zh_CN.
 */
package kd.bos.context;

import java.util.UUID;

/**
 * Stand-in for the platform class of this name: the current user, org, trace id and language,
 * set by the host.
 */
public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId;

    private long orgId;

    private String lang = "zh_CN";

    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTraceId() {
        return traceId;
    }
}
