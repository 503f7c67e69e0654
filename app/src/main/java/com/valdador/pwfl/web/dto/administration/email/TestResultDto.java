package com.valdador.pwfl.web.dto.administration.email;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The result of an e-mail configuration's test: the error's text, none when the test mail went
 * out.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class TestResultDto {

    private String errorMessage;

    public boolean isSuccess() {
        return errorMessage == null;
    }
}
