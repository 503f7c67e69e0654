/*
 * Names a map, the acting user and a comment for a share, accept or reject step.
 */
package com.valdador.pwfl.xpdl.share.dto.share;

public record XpdlDocumentShareCreateDto(Long mapId, String userId, String comment) {
}
