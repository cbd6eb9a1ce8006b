/*
 * Stand-in of the host platform (not the real one): kinds of message box.
 */
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
