package com.valdador.pwfl.calendar.support;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.springframework.stereotype.Component;

/**
 * Event descriptions as the calendar shows them: the program's own keep their basic formatting,
 * an external calendar's are plain text. Titles and descriptions of processes' events come from
 * templates in which {variable} stands for the process variable's value.
 */
@Component
public class CalendarHelper {

    private static final Pattern VARIABLE = Pattern.compile("\\{([^{}]+)}");

    /**
     * The template with each {variable} the process has replaced by its value (empty when null);
     * other text stays. No template gives null.
     */
    public String fillTemplate(String template, Map<String, Object> variables) {
        if (template == null) {
            return null;
        }
        Matcher matcher = VARIABLE.matcher(template);
        StringBuilder filled = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value = variables.containsKey(name) ? String.valueOf(Objects.requireNonNullElse(variables.get(name), "")) : matcher.group();
            matcher.appendReplacement(filled, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(filled).toString();
    }

    public String sanitizeDescription(String description) {
        return description == null ? null : Jsoup.clean(description, Safelist.basic());
    }

    public String sanitizeExternalEventDescription(String description) {
        return description == null ? null : Jsoup.clean(description, Safelist.none());
    }
}
