package com.valdador.pwfl.web.dto.workflow.process.map.element;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The height of a role's lane in a process map.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class RoleElementDto {

    private int height;
}
