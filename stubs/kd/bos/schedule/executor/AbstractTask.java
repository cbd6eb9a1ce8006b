/*
 * Stand-in of the host platform (not the real one): a task the scheduler runs; it keeps the data
 * that the task feeds back.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    private Map<String, Object> customData;

    public abstract void execute(RequestContext requestContext, Map<String, Object> customParams) throws KDException;

    public void feedbackCustomdata(Map<String, Object> customData) {
        this.customData = customData;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
