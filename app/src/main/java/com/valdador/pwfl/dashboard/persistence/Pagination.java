package com.valdador.pwfl.dashboard.persistence;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A page of a dashboards list: its offset and size, the property it is sorted by and the direction
 * (asc, desc).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Pagination {

    private Integer start;

    private Integer limit;

    private String sort;

    private String dir;
}
