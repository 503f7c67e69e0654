package com.valdador.pwfl.customform;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One page of a dynamic list and the number of all its rows.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ListResult<T> {

    private List<T> data;
    private long total;
}
