package com.valdador.pwfl.web.support.ajax;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Frontend will see this response as JSON and make a deal with it. {@code message} field provides a message to be
 * displayed and {@code level} field indicates type of the message.
 *
 * @param <T> any type. It is recommended to use Map, List or types that can
 *            converted into a collection or map.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RestResponse<T> {

    String message;
    ResponseMessageLevel level;
    T data;

    /**
     * Leaves data null, for responses that only show a message.
     */
    public RestResponse(String message, ResponseMessageLevel level){
        this.message = message;
        this.level = level;
    }


}
