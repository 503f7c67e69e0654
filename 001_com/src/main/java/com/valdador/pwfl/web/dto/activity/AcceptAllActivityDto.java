/*
 * Carries a count, a list of process and activity id pairs and an accept-button action name;
 * Lombok generates the accessors and both constructors.
 */
package com.valdador.pwfl.web.dto.activity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class AcceptAllActivityDto {

    private Integer count;
    private List<ProcessIdActivityIdPairDto> processIdActivityIdPairs;
    private String acceptButtonActionName;

}
