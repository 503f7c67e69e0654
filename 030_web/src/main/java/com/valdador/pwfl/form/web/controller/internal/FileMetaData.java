/*
 * Mutable holder pairing a name with a nullable Long size; Lombok generates accessors.
 */
package com.valdador.pwfl.form.web.controller.internal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FileMetaData {
    private String name;
    private Long size;
}
