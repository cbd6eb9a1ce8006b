/*
 * Stand-in of the host platform (not the real one): the largest "in" list of one query.
 */
package kd.bos.orm.query.hugein;

public class HugeInConfig {

    public static int inMaxSize() {
        return 10000;
    }
}
