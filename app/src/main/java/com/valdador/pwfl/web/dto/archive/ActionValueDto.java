package com.valdador.pwfl.web.dto.archive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a document class action runs: the process definition id or script as stored (value) and the name shown for it.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActionValueDto {

    private String name;
    private String value;
}
