/*
 * Mutable carrier of a role's id and name, with builder, accessors and both constructors generated
 * by Lombok.
 */
package com.valdador.pwfl.api.workflow.process.dto.map;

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
public class RoleDto {

    private String id;
    private String name;
}
