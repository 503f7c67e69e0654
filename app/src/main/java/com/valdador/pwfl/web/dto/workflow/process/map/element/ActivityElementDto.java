package com.valdador.pwfl.web.dto.workflow.process.map.element;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where an activity of a process map stands in the editor.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ActivityElementDto {

    private int x;
    private int y;
}
