/*
 * Mutable holder for one transition: its own id, source and target ids as plain strings, and a
 * ConditionDto, with Lombok accessors and builder.
 */
package com.valdador.pwfl.api.workflow.process.dto.map;

import com.valdador.pwfl.api.workflow.process.dto.map.condition.ConditionDto;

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
    private ConditionDto condition;
}
