/*
 * Holds the process criteria of the advanced search form as a mutable bean whose getters and
 * setters Lombok generates.
 */
package com.valdador.pwfl.web.search.model;

import lombok.Data;

/** The process fields of the advanced search form; a field not sent is empty. */
@Data
public class ProcessDetailsSearchModelDto {
    /**
     * Every criterion starts as an empty ValueSearchModelDto, so readers get an object with its
     * range off and its column hidden when the client omits the field.
     */
    private ValueSearchModelDto processDefinitionId = new ValueSearchModelDto();
    private ValueSearchModelDto name = new ValueSearchModelDto();
    private ValueSearchModelDto description = new ValueSearchModelDto();
    private ValueSearchModelDto initiator = new ValueSearchModelDto();
    private ValueSearchModelDto state = new ValueSearchModelDto();
    private ValueSearchModelDto createdDate = new ValueSearchModelDto();
    private ValueSearchModelDto finishedDate = new ValueSearchModelDto();
    private ValueSearchModelDto deadlineTimeDays = new ValueSearchModelDto();
}
