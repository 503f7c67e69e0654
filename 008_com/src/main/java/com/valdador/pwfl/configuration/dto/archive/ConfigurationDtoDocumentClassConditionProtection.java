/*
 * Describes one conditional protection entry for a document class: a user id, a group flag, a
 * condition with its type, and a protector.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDocumentClassConditionProtection extends ConfigurationDtoConfigObject {

    private String userId;

    /**
     * Primitive boolean, so it defaults to false and cannot be null.
     */
    private boolean group;

    private String condition;

    private String conditionType;

    private String protector;
}
