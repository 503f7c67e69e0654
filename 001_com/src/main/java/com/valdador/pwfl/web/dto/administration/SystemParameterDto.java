/*
 * Moves system parameters between the SystemParameter domain type and an editable form. create
 * reads a parameter, formats its value as text, attaches a server-side translated description and
 * notes whether the Shark engine properties also define the key. In the other direction a caller
 * runs validate and then convert to build a new SystemParameter. compareTo orders parameters by
 * key, ignoring case.
 */
package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.configuration.Category;
import com.valdador.pwfl.administration.configuration.ComboValue;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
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

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;

@Slf4j
@Getter
@Setter
public class SystemParameterDto implements Comparable<SystemParameterDto> {

	private Long id;
	private String parameterKey;
	private String parameterDescription;
	private String parameterType;
	private String categoryKey;
	private List<ComboValueDto> comboValues;
	private String value;
	/**
	 * Defaults apply when the object is built by hand, as on input; create overwrites all three
	 * from the parameter.
	 */
	private boolean removable = true;
	private boolean hidden = false;
	private boolean inConfFile = false;
	private String errorMessage;
	private Boolean needsRestart;
	private Boolean isWaitingForRestart;

	/**
	 * A failure reading the value does not abort creation: the value stays an empty string and
	 * errorMessage carries a localized message naming the key, so the entry can still be shown.
	 */
	public static SystemParameterDto create(SystemParameter parameter) {
		String key = parameter.getKey();
		boolean isInConfFile = Shark.getInstance().getProperties().containsKey(key);
		String stringValue = "";
		String errorMessage = "";
		try {
			stringValue = getStringValue(parameter);
		} catch (DecryptingException ex) {
			log.error(ex.getMessage(), ex);
			errorMessage = MessageHelper.getMessage("Problem_z_pobraniem_hasla", new Object[]{key});
		}
		List<Translator> translators = Translators.getAll(TranslatorScope.SERVER);
		String paramDescription = TranslationSupport.getMessage(key, translators);
		// When no translation exists the lookup hands back the key itself; the description is then
		// blanked so the key does not appear twice.
		if (paramDescription.equals(key)) {
			paramDescription = "";
		}

		List<ComboValueDto> comboValuesDto = parameter.getComboValues().stream().map(ComboValueDto::create).collect(Collectors.toList());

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
		parameterDto.setNeedsRestart(DefinedSystemParameter.doesNeedRestart(parameter.getKey()));
		parameterDto.setIsWaitingForRestart(parameter.isWaitingForRestart());
		return parameterDto;
	}

	/**
	 * A null value gives an empty string; other types fall back to toString.
	 */
	private static String getStringValue(SystemParameter parameter) {
		Object value = parameter.getValue();
		if (value != null) {
			// DOUBLE values use '.' whatever the default locale, no grouping and no trailing
			// zeros: 1234.50 becomes "1234.5" and 3.0 becomes "3", with up to 20 fraction digits.
			if (parameter.getParameterType() == ParameterType.DOUBLE) {
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				symbols.setDecimalSeparator('.');
				DecimalFormat format = new DecimalFormat("#.#", symbols);

				format.setMaximumFractionDigits(20);
				format.setMaximumIntegerDigits(20);

				return format.format(value);
			}
			return value.toString();
		} else {
			return "";
		}
	}

	/**
	 * Checks run in order category, key, type, and the first failure throws
	 * IllegalArgumentException; ParameterType.valueOf also throws it for a type name with no
	 * matching constant.
	 */
	public void validate() {
		if (StringUtils.isEmpty(categoryKey)) {
			throw new IllegalArgumentException("Category cannot be empty");
		}
		if (StringUtils.isEmpty(parameterKey)) {
			throw new IllegalArgumentException("Parameter key cannot be empty");
		}
		ParameterType type = ParameterType.valueOf(parameterType);
		if (type == ParameterType.COMBOBOX) {
			if (comboValues.isEmpty()) {
				throw new IllegalArgumentException(MessageHelper.getMessage("Brak_dodanych_wartosci"));
			}
		}
	}

	/**
	 * Combo values are rebuilt as new ComboValue objects tied to the new parameter; a null value
	 * is not passed on, leaving whatever the constructor set.
	 */
	public SystemParameter convert() {
		SystemParameter parameter = new SystemParameter(new Category(categoryKey), ParameterType.valueOf(parameterType), this.parameterKey);
		parameter.setRemovable(this.removable);
		if (comboValues != null) {
			List<ComboValue> combos = this.comboValues.stream().map(comboValue -> new ComboValue(parameter, comboValue.getValue())).collect(Collectors.toList());
			parameter.setComboValues(combos);
		}
		if (value != null) {
			parameter.setValue(this.value);
		}
		parameter.setHidden(this.hidden);
		return parameter;
	}

	/**
	 * Comparison ignores case, so keys "Timeout" and "timeout" compare as equal (0).
	 */
	@Override
	public int compareTo(SystemParameterDto toCompare) {
		String key1 = this.getParameterKey();
		String key2 = toCompare.getParameterKey();
		
		return key1.compareToIgnoreCase(key2);
	}
}
