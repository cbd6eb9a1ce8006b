/*
 * Stand-in of the host platform (not the real one): a form's view.
 */
package kd.bos.form;

import java.util.Map;

public interface IFormView {

    void showTipNotification(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
            ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps);

    IPageCache getPageCache();

    <T> T getControl(String key);
}
