/*
 * Describes one directed edge of a process map, pointing from one activity identifier to another.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class TransitionDto {

    private String id;
    private String fromActivityId;
    private String toActivityId;

}
