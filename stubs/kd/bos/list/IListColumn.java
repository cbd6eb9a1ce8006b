/*
 * Stand-in of the host platform (not the real one): a column of the list.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public interface IListColumn {

    String getListFieldKey();

    void setCaption(LocaleString caption);
}
