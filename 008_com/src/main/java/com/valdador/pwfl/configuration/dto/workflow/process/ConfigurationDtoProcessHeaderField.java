/*
 * Header field of a process, with a type taken from ProcessHeaderFieldType and a position.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderFieldType;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcessHeaderField extends ConfigurationDtoConfigObject {

    private ProcessHeaderFieldType type;

    /**
     * Primitive int, so an unset position reads as 0, unlike the nullable position in process
     * fields.
     */
    private int position;
}
