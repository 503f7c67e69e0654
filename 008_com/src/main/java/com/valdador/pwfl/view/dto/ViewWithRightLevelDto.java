/*
 * Adds a right level to the view fields, set only by setter.
 */
package com.valdador.pwfl.view.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ViewWithRightLevelDto extends ViewDto {
    private ViewRightLevel viewRightLevel;
}
