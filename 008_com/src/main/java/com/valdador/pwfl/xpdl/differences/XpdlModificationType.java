/*
 * Says whether a compared element was added, deleted or modified.
 */
package com.valdador.pwfl.xpdl.differences;

public enum XpdlModificationType {
    ADDED,
    DELETED,
    MODIFIED
}
