/*
 * Carries the new name and map JSON text that replace a saved map's current ones.
 */
package com.valdador.pwfl.xpdl.share.dto.lite;

public record XpdlDocumentLiteUpdateDto(String processMapJson, String processName) {
}
