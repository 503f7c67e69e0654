/*
 * Supplies list data for a DynamicListForm, written to the response body.
 */
package com.valdador.pwfl.customform;

import org.springframework.web.bind.annotation.ResponseBody;

public interface DynamicListProvider<T> {

    @ResponseBody
    ListResult<T> getData(DynamicListForm form);
}
