/*
 * Names a link connection between a link index and one index of a document class, and builds a
 * readable label from those three names.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoLinkConnection extends ConfigurationDtoConfigObject {

    private String linkIndexName;

    private String documentClassName;

    private String documentClassIndexName;

    public ConfigurationDtoLinkConnection(String linkIndexName, String documentClassName, String documentClassIndexName) {
        // Passes a label to the superclass, e.g. ("ref", "Invoice", "number") gives "ref -
        // Invoice(number)"; a null argument appears as the text null.
        super(linkIndexName + " - " + documentClassName + "(" + documentClassIndexName + ")");
        this.linkIndexName = linkIndexName;
        this.documentClassName = documentClassName;
        this.documentClassIndexName = documentClassIndexName;
        // Turns off expand-with-all only for connections built here; the no-args constructor sets
        // no label and leaves this flag as the base class has it.
        this.getMetadata().setExpandWithAll(false);
    }
}
