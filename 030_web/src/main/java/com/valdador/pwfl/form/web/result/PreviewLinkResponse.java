/*
 * Response body holding a url or an error message. Jackson omits whichever field is null when
 * serializing.
 */
package com.valdador.pwfl.form.web.result;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class PreviewLinkResponse {
    private String url;
    private String errorMessage;
}
