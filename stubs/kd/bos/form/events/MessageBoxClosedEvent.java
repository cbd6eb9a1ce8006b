/*
 * Stand-in of the host platform (not the real one): a message box closed.
 */
package kd.bos.form.events;

public class MessageBoxClosedEvent {

    private final String callBackId;

    public MessageBoxClosedEvent(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
