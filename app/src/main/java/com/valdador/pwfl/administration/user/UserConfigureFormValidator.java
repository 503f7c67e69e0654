package com.valdador.pwfl.administration.user;

import com.talrarex.i18n.AbstractI18N;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.ui.SkinRegistry;
import com.valdador.pwfl.web.ui.skin.Skin;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Checks the appearance settings a user saves: a value not sent (null) or blank is let through, any
 * other must be one the setting takes (a supported language, a skin's key, the choices the API
 * documents). A change for other users must name an existing user, or with isGroup a group. A wrong
 * value throws IllegalArgumentException naming the field.
 */
@Component
@RequiredArgsConstructor
public class UserConfigureFormValidator {

    private static final List<String> PAGE_SIZES = List.of("10", "20", "30", "50");
    private static final List<String> ON_OFF = List.of("on", "off");
    private static final List<String> COMPACT_TEMPLATES = List.of("default", "compact");
    private static final List<String> AVATARS = List.of("avatarOnly", "avatarWithFirstAndLastName");

    private final MessageHelperBean messageHelper;
    private final UserService userService;

    public void validateUserViewConfigureForm(UserViewConfForm form, boolean globalChange) {
        check("language", form.getLanguage(), language -> AbstractI18N.isLocaleSupported(new Locale(language)));
        check("template", form.getTemplate(), template -> SpringContext.getBean(SkinRegistry.class).getAllSkins()
                .stream().map(Skin::getKey).anyMatch(template::equals));
        check("compactTemplate", form.getCompactTemplate(), COMPACT_TEMPLATES::contains);
        check("pageSize", form.getPageSize(), PAGE_SIZES::contains);
        check("notifs", form.getNotifs(), ON_OFF::contains);
        check("blockChangeNotifs", form.getBlockChangeNotifs(), ON_OFF::contains);
        check("emails", form.getEmails(), ON_OFF::contains);
        check("taskAvatar", form.getTaskAvatar(), AVATARS::contains);
        check("viewAvatar", form.getViewAvatar(), AVATARS::contains);
        String resourceName = form.getResourceName();
        if (globalChange && StringUtils.isNotBlank(resourceName) && (form.getIsGroup() == null || (form.getIsGroup()
                ? userService.getGroup(resourceName) == null : userService.getUser(resourceName) == null))) {
            throw invalid("resourceName");
        }
    }

    private void check(String field, String value, Predicate<String> valid) {
        if (StringUtils.isNotBlank(value) && !valid.test(value)) {
            throw invalid(field);
        }
    }

    private IllegalArgumentException invalid(String field) {
        return new IllegalArgumentException(field + " " + messageHelper.getMessage("posiada_nieprawidlowa_wartosc"));
    }
}
