/*
 * Returns slices of a held list, by 1-based page number or by start index, each slice at most
 * pageSize long.
 */
package com.valdador.pwfl.util;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class PaginatedList<T> {

    private List<T> data;
    private Integer pageSize;

    public List<T> getPage(Integer pageNo) {
        if (data == null) {
            return Lists.newArrayList();
        }
        if (pageNo == null || pageSize == null) {
            return data;
        }

        // Pages count from 1: pageNo 2 with pageSize 10 gives indices 10 up to 20, end exclusive.
        Integer start = (pageNo-1)*pageSize;
        Integer end = pageNo*pageSize;
        return getRange(start, end);
    }

    public List<T> getRange(Integer start) {
        if (data == null) {
            return Lists.newArrayList();
        }
        if (start == null || pageSize == null) {
            return data;
        }

        Integer end = start+pageSize;
        return getRange(start, end);
    }
    private List<T> getRange(Integer start, Integer end){
        // A start past the last element gives an empty list; end is clamped to size, so a last
        // page may be short.
        if (data.size()-1 < start) {
            return Lists.newArrayList();
        }
        if (data.size() < end) {
            end = data.size();
        }
        return data.subList(start, end);
    }
}
