/*
 * Stand-in of the host platform (not the real one): the list control; refresh queries its rows again.
 */
package kd.bos.list;

public class BillList {

    private final Runnable query;

    public BillList(Runnable query) {
        this.query = query;
    }

    public void refresh() {
        query.run();
    }
}
