/*
 * Moves a system parameter between the administration model and the web layer. create reads a
 * SystemParameter and renders its value as text. It adds a translated description, the combo
 * values and a flag telling whether the engine's properties also define the key. In the other
 * direction, validate checks the posted fields and convert builds a new SystemParameter from them,
 * so validate is meant to run first. compareTo orders DTOs by key, ignoring case.
 */
package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.configuration.Category;
import com.valdador.pwfl.administration.configuration.ComboValue;
import com.valdador.pwfl.administration.configuration.ParameterType;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.exception.DecryptingException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.TranslationSupport;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.TranslatorScope;
import com.valdador.pwfl.translation.Translators;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class SystemParameterDto implements Comparable<SystemParameterDto> {

	private static final Logger log = LoggerFactory.getLogger(SystemParameterDto.class);

	private Long id;
	private String parameterKey;
	private String parameterDescription;
    private String parameterType;
    private String categoryKey;

    private List<ComboValueDto> comboValues;
	private String value;
	private boolean removable = true;
	private boolean hidden = false;
	private boolean inConfFile = false;

	/**
	 * Stays empty unless the value could not be decrypted in create.
	 */
	private String errorMessage;

	public static SystemParameterDto create(SystemParameter parameter) {
		String key = parameter.getKey();
		// inConfFile is true when the Shark engine properties contain the same key.
		boolean isInConfFile = Shark.getInstance().getProperties().containsKey(key);
		String stringValue = "";
		String errorMessage = "";
        // On a DecryptingException the DTO is still built: the value stays empty and errorMessage
        // names the key.
        try {
			stringValue = getStringValue(parameter);
		} catch (DecryptingException ex) {
			log.error(ex.getMessage(), ex);
			errorMessage = MessageHelper.getMessage("Problem_z_pobraniem_hasla", new Object[]{key});
		}
		List<Translator> translators = Translators.getAll(TranslatorScope.SERVER);
		// The lookup returns the key itself when no translation exists. The check below turns that
		// case into a blank description.
		String paramDescription = TranslationSupport.getMessage(key, translators);
		if (paramDescription.equals(key))
			paramDescription = "";

        List<ComboValueDto> comboValuesDto = parameter
				.getComboValues()
				.stream()
				.map((comboValue) -> ComboValueDto.create(comboValue))
				.collect(Collectors.toList());

		SystemParameterDto parameterDto = new SystemParameterDto();
		parameterDto.setId(parameter.getId());
		parameterDto.setParameterKey(key);
		parameterDto.setParameterDescription(paramDescription);
		parameterDto.setValue(stringValue);
		parameterDto.setErrorMessage(errorMessage);
        parameterDto.setComboValues(comboValuesDto);
		parameterDto.setParameterType(parameter.getParameterType().toString());
		parameterDto.setCategoryKey(parameter.getCategory().getKey());
		parameterDto.setRemovable(parameter.isRemovable());
		parameterDto.setHidden(parameter.isHidden());
		parameterDto.setInConfFile(isInConfFile);
		return parameterDto;
	}

	private static String getStringValue(final SystemParameter parameter) {
		final Object value = parameter.getValue();
		if (value != null) {
			// DOUBLE values use '.' as the separator whatever the locale, with no grouping and up
			// to 20 fraction digits: 1234.5 gives "1234.5" and 2.0 gives "2". DecimalFormat.format
			// needs a Number here.
			if (parameter.getParameterType() == ParameterType.DOUBLE) {
	            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
	            symbols.setDecimalSeparator('.');
				DecimalFormat format = new DecimalFormat("#.#", symbols);
				format.setMaximumFractionDigits(20);
				format.setMaximumIntegerDigits(20);
				return format.format(value);
			} else {
				return value.toString();
			}
		}
		// A null value is shown as an empty string.
		return "";
	}
	
	public void validate() {
		// Checks run in order and only the first failure is reported: category, then key, then
		// type.
		if (StringUtils.isEmpty(categoryKey)) {
			throw new IllegalArgumentException(MessageHelper.getMessage("Kategoria_nie_moze_byc_pusta"));
		} else if (StringUtils.isEmpty(parameterKey)) {
			throw new IllegalArgumentException(MessageHelper.getMessage("Klucz_parametru_nie_moze_byc_pusty"));
		}
		// EnumUtils returns null for a null or unmatched name instead of throwing. Matching is
		// exact and case-sensitive.
		ParameterType type = EnumUtils.getEnum(ParameterType.class, parameterType);
		if (type == null) {
			throw new IllegalArgumentException(MessageHelper.getMessage("Nieznany_typ_parametru"));
		}
		// A COMBOBOX parameter needs at least one combo value.
		if (type == ParameterType.COMBOBOX) {
			if (comboValues == null || comboValues.isEmpty()) {
				throw new IllegalArgumentException(MessageHelper.getMessage("Brak_dodanych_wartosci"));
			}
		}
	}
	
	public SystemParameter convert() {
		// ParameterType.valueOf throws on an unknown or null type, which validate rejects
		// beforehand.
		SystemParameter parameter = new SystemParameter(new Category(categoryKey), 
				ParameterType.valueOf(parameterType), parameterKey);
        parameter.setRemovable(removable);
		// Each new ComboValue is linked back to the new parameter. A null list leaves the entity's
		// combos as constructed.
		if (comboValues != null) {
			List<ComboValue> combos = comboValues.stream()
				.map(comboValue -> new ComboValue(parameter, comboValue.getValue()))
				.collect(Collectors.toList());
			parameter.setComboValues(combos);
		}
		// A null value skips setValue, so the entity keeps its constructed default.
		if (value != null)
			parameter.setValue(value);
		return parameter;
	}

	@Override
	public int compareTo(SystemParameterDto toCompare) {
		final String key1 = this.getParameterKey();
		final String key2 = toCompare.getParameterKey();

		// Comparison ignores case, so "alpha" sorts before "Beta". A null key on either side
		// throws NullPointerException.
		return key1.compareToIgnoreCase(key2);
	}
}
