package com.valdador.pwfl.search;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents result that contains total available number of elements together
 * with subset of it.
 * 
 * @param <T>
 *            list element type
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CountedResult<T> {

    /**
     * Total available number of elements in unfiltered case.
     */
    private long total;

    /**
     * Actual elements subset satisfying specific search query.
     */
    private List<T> data;

}
