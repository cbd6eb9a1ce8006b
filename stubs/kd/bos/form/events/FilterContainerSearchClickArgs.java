/*
 * Stand-in of the host platform (not the real one): a click on the filter panel's search.
 */
package kd.bos.form.events;

public class FilterContainerSearchClickArgs {
}
