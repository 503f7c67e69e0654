/*
 * Mutable holder for one accept button: id, name and target activity id, with Lombok-generated
 * accessors, builder and constructors.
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
public class AcceptButtonDto {
    private String id;
    private String name;
    private String targetActivityId;
}
