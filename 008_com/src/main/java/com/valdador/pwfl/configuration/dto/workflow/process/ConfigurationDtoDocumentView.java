/*
 * Describes one document view of a process, with fields for filtering by task, user, class and
 * regex, for ordering, for an optional amount limit and for display choices. The one-argument
 * constructor stores its name both here and as the superclass name.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDocumentView extends ConfigurationDtoConfigObject {

    private String documentViewName;

    private String documentViewDesc;

    private String taskDefId;

    private String userId;

    private String docClass;

    private boolean descending;

    /**
     * Boxed, so null means no amount was set, while the primitive flags default to false.
     */
    private Integer amount;

    private String regex;

    private String showOn;

    private boolean displayByOffice365;

    private boolean displayByGoogleDocs;

    public ConfigurationDtoDocumentView(String name) {
        super(name);
        documentViewName = name;
    }
}
