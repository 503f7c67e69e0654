/*
 * Web form of a transition that links a source id to a target id and carries condition text;
 * Lombok supplies the builder and accessors.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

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
public class TransitionDto {
    private String id;
    private String sourceId;
    private String targetId;
    private String conditionText;
}
