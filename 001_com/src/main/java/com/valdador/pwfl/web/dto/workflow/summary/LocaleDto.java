/*
 * Pairs a locale key with its display name in a mutable bean with no logic.
 */
package com.valdador.pwfl.web.dto.workflow.summary;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class LocaleDto {
    private String localeKey;
    private String name;
}
