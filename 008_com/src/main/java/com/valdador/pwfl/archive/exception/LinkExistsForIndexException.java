/*
 * Unchecked exception carrying only linkNames, read via getLinkNames; its message stays null.
 */
package com.valdador.pwfl.archive.exception;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class LinkExistsForIndexException extends RuntimeException {

    private String linkNames;
}
