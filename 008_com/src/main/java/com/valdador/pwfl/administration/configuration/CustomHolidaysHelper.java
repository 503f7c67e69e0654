/*
 * Reports whether the custom-holidays system parameter holds the Easter marker among its
 * semicolon-separated entries. The instance method reads the value through the injected
 * SystemPropertiesBean. The static variant reads it through the SystemProperties facade, so it can
 * be called without an instance. Both pass the raw string to the same private check.
 */
package com.valdador.pwfl.administration.configuration;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomHolidaysHelper {
    /**
     * An entry must equal this token exactly, so surrounding spaces or a different case do not
     * match.
     */
    public static final String EASTER_CUSTOM_HOLIDAY_PARAM_VALUE = "{EASTER}";

    private final SystemPropertiesBean systemPropertiesBean;

    @Autowired
    public CustomHolidaysHelper(SystemPropertiesBean systemPropertiesBean) {
        this.systemPropertiesBean = systemPropertiesBean;
    }

    public boolean areEasterBasedHolidaysSet() {
        String customHolidaysParam = systemPropertiesBean.getString(
                DefinedSystemParameter.CUSTOM_HOLIDAYS
        );

        return isEasterBasedHolidayPresent(customHolidaysParam);
    }

    public static boolean areEasterBasedHolidaysSetStatic() {
        String customHolidaysParam = SystemProperties.getString(DefinedSystemParameter.CUSTOM_HOLIDAYS);

        return isEasterBasedHolidayPresent(customHolidaysParam);
    }

    /**
     * Null, empty or whitespace-only input gives false. Otherwise the value is split on ';' and
     * any exact match wins: "NEWYEAR;{EASTER}" is true, but "NEWYEAR; {EASTER}" is false because
     * the second entry keeps its leading space.
     */
    private static boolean isEasterBasedHolidayPresent(String customHolidaysParam) {
        if (StringUtils.isBlank(customHolidaysParam)) {
            return false;
        }

        return Arrays.stream(customHolidaysParam.split(";"))
                .anyMatch(holiday -> holiday.equals(EASTER_CUSTOM_HOLIDAY_PARAM_VALUE));
    }
}
