/*
 * Immutable wrapper built through Lombok's builder; Jackson emits its content under the
 * licenseInfo key.
 */
package com.valdador.pwfl.form.service.support.system;

import com.valdador.pwfl.form.service.support.system.license.LicenseInfoDto;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class SystemContextDto {
    private final LicenseInfoDto licenseInfo;
}
