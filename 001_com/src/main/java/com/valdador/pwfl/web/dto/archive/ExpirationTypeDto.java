/*
 * Converts an ExpirationType constant into a name and value pair. The name is the localized
 * message for the constant's translation key, and the value is the constant's enum name.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.ExpirationType;
import com.valdador.pwfl.i18n.MessageHelper;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class ExpirationTypeDto {
	
	private String name;
	private String value;

	public static ExpirationTypeDto from(ExpirationType expirationType) {
		return ExpirationTypeDto.builder()
				.name(MessageHelper.getMessage(expirationType.getTranslationKey()))
				.value(expirationType.name())
				.build();
	}
}
