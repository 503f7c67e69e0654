/*
 * Three right levels that can be held on a view.
 */
package com.valdador.pwfl.view.dto;

public enum ViewRightLevel {
    OWNER,
    EDIT,
    PREVIEW
}
