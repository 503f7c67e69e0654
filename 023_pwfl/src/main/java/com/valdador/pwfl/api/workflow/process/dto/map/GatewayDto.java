/*
 * Mutable holder pairing a gateway id with its GatewayType, with Lombok-generated getters,
 * setters, builder and both constructors; neither field has a default.
 */
package com.valdador.pwfl.api.workflow.process.dto.map;

import com.valdador.pwfl.api.workflow.process.map.transition.GatewayType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class GatewayDto {
    private String id;
    private GatewayType type;
}
