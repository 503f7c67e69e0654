package com.valdador.pwfl.web.search.model;

import lombok.Data;

/** How a searched field shows in the results: as a column at its position, sorted, ignoring case. */
@Data
public class ExtraValueSearchModelDto {
    private boolean showColumn;
    private Integer position;
    private String sortDirection;
    private boolean ignoreCase;
}
