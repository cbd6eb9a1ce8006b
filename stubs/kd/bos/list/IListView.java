/*
 * Stand-in of the host platform (not the real one): the list form's view.
 */
package kd.bos.list;

import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    ControlFilters getControlFilters();
}
