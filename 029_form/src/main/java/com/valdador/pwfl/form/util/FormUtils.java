/*
 * Static helpers for form building. Some read context from the session, process data, system
 * properties and user settings: the user id, per-process tab and password flags, number separators
 * and page size. Others are string utilities for URL and Base64 encoding, action-name generation
 * and turning URLs in comments into links. In simulation mode, the lookups that depend on a real
 * user or process return fixed values instead.
 */
package com.valdador.pwfl.form.util;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FormUtils {

    /**
     * Returns "admin" in simulation. Otherwise it reads the session's username attribute without
     * creating a session, and returns an empty string when no session exists. It gives null when
     * the session exists but has no such attribute.
     */
    public static String getUserIdFromSession(HttpServletRequest request) {
        if (SimulationUtils.isInSimulation()) {
            return "admin";
        } else {
            HttpSession session = request.getSession(false);
            if (session != null) {
                return (String) session.getAttribute("username");
            } else {
                return "";
            }
        }
    }

    @Deprecated(since = "4.2", forRemoval = true)
    public static String getUserPasswordFromSession(HttpServletRequest request) {
        return "";
    }

    public static boolean isFormPanelTabActive(ActivityInfo activityInfo, String formPanelTab, boolean isVisibilityManagedByActivity) {
        return isFormPanelTabActive(activityInfo.getProcessDefId(), activityInfo.getActivityDefId(), formPanelTab,
                                    isVisibilityManagedByActivity);
    }

    /**
     * A blank or missing value counts as active, so tabs show by default. Any other value is
     * parsed with Boolean.parseBoolean, so only "true" in any case gives true. When visibility is
     * not managed per activity, the lookup uses a null activity id.
     */
    public static boolean isFormPanelTabActive(String processDefId, String activityDefId, String formPanelTab,
                                               boolean isVisibilityManagedByActivity) {
        ProcessDataService processDataService = SpringContext.getBean(ProcessDataService.class);

        String value;
        if (isVisibilityManagedByActivity) {
            value = processDataService.getProcessData(processDefId, activityDefId, formPanelTab);

        } else {
            value = processDataService.getProcessData(processDefId, null, formPanelTab);
        }
        return StringUtils.isBlank(value) ? true : Boolean.parseBoolean(value);
    }

    /**
     * Unlike the tab check, a blank value means false here, and the lookup passes an empty
     * activity id rather than null.
     */
    public static boolean shouldAcceptTaskWithPassword(String processDefId) {
        if (SimulationUtils.isInSimulation()) {
            return false;
        }
        ProcessDataService processDataService = SpringContext.getBean(ProcessDataService.class);
        final String formPanelTabActivity = processDataService.getProcessData(processDefId,
                                                                              "", "acceptTaskWithPassword");
        if (StringUtils.isBlank(formPanelTabActivity)) {
            return false;
        }
        return Boolean.parseBoolean(formPanelTabActivity);
    }

    /**
     * Only the first character of the configured value is used, so the setting must be non-empty;
     * for example, a configured ",." yields ",".
     */
    public static String buildDecimalSeparator() {
        String sharkDecimalSeparator = SystemProperties.getString(DefinedSystemParameter.DECIMAL_SEPARATOR);
        return "" + sharkDecimalSeparator.charAt(0);
    }

    /**
     * Same single-character rule as the decimal separator, applied to the thousand separator
     * setting.
     */
    public static String buildThousandSeparator() {
        String sharkThousandSeparator = SystemProperties.getString(DefinedSystemParameter.ACTIVITYFORM_THOUSANDSEPARATOR);
        return "" + sharkThousandSeparator.charAt(0);
    }

    /**
     * Falls back to DEFAULT_PAGE_SIZE in simulation, when the user's setting is blank, or when it
     * is not a valid integer; for example, "25" gives 25 and "abc" gives the default.
     */
    public static Integer buildPageSize(String userId) {
        if (SimulationUtils.isInSimulation()) {
            return FormBuilderConstants.DEFAULT_PAGE_SIZE;
        } else {
            UserSettingsService userSettingsService = ServiceFactory.getUserSettingsService();
            final String pageSize = userSettingsService.getSetting(userId, "pageSize");
            if (StringUtils.isBlank(pageSize)) {
                return FormBuilderConstants.DEFAULT_PAGE_SIZE;
            }
            try {
                return Integer.parseInt(pageSize);
            } catch (NumberFormatException e) {
                return FormBuilderConstants.DEFAULT_PAGE_SIZE;
            }
        }
    }

    /**
     * URL-encodes as UTF-8, then turns each '+' back into a space so spaces stay literal; for
     * example, "a b&c" becomes "a b%26c". A literal plus in the input was already encoded as %2B,
     * so it is not affected. The input is returned unchanged if the charset is rejected.
     */
    public static String encodeWithUrlEncoder(String text) {
        try {
            String encodedText = URLEncoder.encode(text, "UTF8");
            encodedText = encodedText.replaceAll("[+]", " ");
            return encodedText;
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Decodes as UTF-8, which also turns '+' into a space; the input is returned unchanged if the
     * charset is rejected.
     */
    public static String decodeWithUrlEncoder(String text) {
        try {
            return URLDecoder.decode(text, "UTF8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Builds an identifier from a button label by trimming, lower-casing, mapping Polish letters
     * to ASCII, dropping punctuation and joining words with underscores. For example, " Zatwierdź
     * wniosek! " becomes "zatwierdz_wniosek".
     */
    public static String generateActionName(String buttonName) {
        String actionName = buttonName
                .trim()
                .toLowerCase();

        actionName = removePolishLetters(actionName);

        actionName = removeSpecialChars(actionName);

        actionName = removeSpaces(actionName);

        // Whitespace left before removed punctuation becomes a trailing underscore; for example,
        // "send !" turns into "send_" and then "send". One strip is enough because runs were
        // collapsed.
        if (actionName.endsWith("_")) {
            actionName = actionName.substring(0, actionName.length() - 1);
        }

        return actionName;
    }

    /**
     * Only lower-case letters are mapped, since the caller lower-cases the text first.
     */
    private static String removePolishLetters(String text) {
        text = text.replaceAll("ą", "a");
        text = text.replaceAll("ć", "c");
        text = text.replaceAll("ę", "e");
        text = text.replaceAll("ł", "l");
        text = text.replaceAll("ń", "n");
        text = text.replaceAll("ó", "o");
        text = text.replaceAll("ś", "s");
        text = text.replaceAll("ż", "z");
        text = text.replaceAll("ź", "z");
        return text;
    }

    private static String removeSpecialChars(String text) {
        // Without the UNICODE_CHARACTER_CLASS flag, \w matches only ASCII letters, digits and
        // underscore, so any non-ASCII letter not mapped above is removed here.
        return text.replaceAll("[^\\w\\s]", "");
    }

    /**
     * Runs of any whitespace, including tabs and newlines, collapse to one space before spaces
     * become underscores.
     */
    private static String removeSpaces(String text) {
        return text
                .replaceAll("\\s+", " ")
                .replaceAll(" ", "_");
    }

    /**
     * Returns the UTF-8 bytes of s encoded as Base64 text, or an empty string after logging if the
     * charset is rejected.
     */
    public static String encodeBase64(final String s) {
        try {
            final byte[] bytes = s.getBytes("UTF8");
            return new String(new Base64().encode(bytes), "UTF8");
        } catch (UnsupportedEncodingException e) {
            log.error(e.getMessage(), e);
        }
        return "";
    }

    /**
     * Relies on Integer.parseInt, so null, blanks, decimals and values outside the int range all
     * give false.
     */
    public static boolean isInteger(final String string) {
        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String buildFormattedComment(String rawComment) {
        StringBuffer formattedComment = new StringBuffer();
        Pattern pattern = Pattern.compile("(http(s)?://|www.)([^<> \\n\\r\\f]+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(rawComment);
        // lastIndex marks the end of the previous match, so the text between matches is copied
        // verbatim.
        int lastIndex = 0;
        while (matcher.find()) {
            String url = matcher.group();
            String originalUrl = url;
            String part = rawComment.substring(lastIndex, matcher.start());
            lastIndex = matcher.end();

            // The case-insensitive "http" prefix check covers both http and https; only www
            // matches get the scheme added.
            if (!StringUtils.startsWithIgnoreCase(url, "http")) {
                url = "http://" + url;
            }

            if (endsWithHref(part)) {
                formattedComment.append(part);
                formattedComment.append(url);
            } else {
                formattedComment.append(part);
                formattedComment.append("<a href=\"");
                formattedComment.append(url);
                formattedComment.append("\">");
                formattedComment.append(originalUrl);
                formattedComment.append("</a>");
            }
        }
        // Appends the text after the last match, or the whole comment when nothing matched.
        formattedComment.append(rawComment.substring(lastIndex));
        return formattedComment.toString();
    }

    /**
     * True for text ending in href=", href=' or a bare href.
     */
    private static boolean endsWithHref(String part) {
        return StringUtils.endsWithAny(part, new CharSequence[] {"href=\"", "href='", "href"});
    }
}
