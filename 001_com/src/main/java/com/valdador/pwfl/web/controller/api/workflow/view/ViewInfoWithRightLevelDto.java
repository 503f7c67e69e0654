/*
 * Adds a view right level to the view data, filled from a ViewWithRightLevelDto.
 */
package com.valdador.pwfl.web.controller.api.workflow.view;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valdador.pwfl.view.dto.ViewRightLevel;
import com.valdador.pwfl.view.dto.ViewWithRightLevelDto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ViewInfoWithRightLevelDto extends ViewInfoDto {

    private ViewRightLevel viewRightLevel;

    @JsonIgnore
    public ViewInfoWithRightLevelDto(ViewWithRightLevelDto viewDto) {
        super(viewDto);
        this.viewRightLevel = viewDto.getViewRightLevel();
    }
}
