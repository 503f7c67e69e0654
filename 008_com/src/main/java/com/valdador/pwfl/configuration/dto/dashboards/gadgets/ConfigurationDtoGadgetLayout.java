/*
 * Holds a gadget's position, size and collapsed flag. positionY is a primitive int that defaults
 * to 0, while width, height and positionX are nullable. The all-args constructor takes them in
 * declared order: positionY, width, height, positionX, collapsed.
 */
package com.valdador.pwfl.configuration.dto.dashboards.gadgets;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;


import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ConfigurationDtoGadgetLayout extends ConfigurationDtoConfigObject {
    int positionY;
    Integer width;
    Integer height;
    Integer positionX;
    boolean collapsed;
}
