/*
 * Stand-in of the host platform (not the real one): message box buttons.
 */
package kd.bos.form;

public enum MessageBoxOptions {
    None
}
