/*
 * Describes a viewed file and is built through the generated builder because the all-args
 * constructor is package-private. Boolean flags left unset default to false.
 */
package com.valdador.pwfl.workflow.form.documentview.actions;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
public class DocumentViewDto {

    private Long fileId;
    private String fileName;
    private Long documentClassId;
    private boolean allowDisplayByOffice365;
    private boolean allowDisplayByGoogleDocs;
}
