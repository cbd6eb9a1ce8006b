/*
 * Stand-in of the host platform (not the real one): the options of one scheme-filter field.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;

import kd.bos.form.events.SetFilterEvent;

public class BeforeFilterF7SelectEvent extends SetFilterEvent {

    public BeforeFilterF7SelectEvent(String fieldName) {
        super(fieldName, new ArrayList<>());
    }
}
