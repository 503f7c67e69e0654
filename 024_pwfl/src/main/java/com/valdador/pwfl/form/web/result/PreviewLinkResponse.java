/*
 * Carries a preview URL or an error message; Jackson leaves whichever of the two is null out of
 * the JSON.
 */
package com.valdador.pwfl.form.web.result;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class PreviewLinkResponse {
    private String url;
    private String errorMessage;
}
