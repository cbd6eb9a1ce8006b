/*
 * Stand-in of the host platform (not the real one): the context of the current request, one per
 * thread, made on first use for the local account and user.
 */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getAccountId() {
        return "local";
    }

    public long getCurrUserId() {
        return 1L;
    }

    public long getOrgId() {
        return 1L;
    }

    public String getClient() {
        return "cmd";
    }

    public String getLoginIP() {
        return "127.0.0.1";
    }
}
