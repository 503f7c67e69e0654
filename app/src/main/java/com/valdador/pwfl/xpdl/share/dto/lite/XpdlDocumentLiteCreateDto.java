/*
 * Carries the owner, the map JSON text and the name for a new saved process map.
 */
package com.valdador.pwfl.xpdl.share.dto.lite;

public record XpdlDocumentLiteCreateDto(String userId, String processMapJson, String processName) {
}
