/*
 * Stand-in of the host platform (not the real one): the page's text cache.
 */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
