/*
 * Web-facing data holder that pairs a gateway id with its GatewayType; Lombok generates a builder,
 * accessors and both constructors.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

import com.valdador.pwfl.workflow.process.map.transition.GatewayType;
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
