/*
 * Builds the items that let a user step through a sequence of activities: a mode combo box or an
 * edit-mode button, followed by previous and next buttons. build checks the service feature flag
 * first. buildSequentialItemsContainer then reads the session id, source and view id from
 * ActivityInfo to form a cache key. That key decides through the activity cache whether anything
 * is shown. It is also passed, with the process and activity ids and the current user name, to the
 * service's previous and next lookups, which decide whether each arrow button is disabled. Without
 * a session id or source, only the history view can get a lone edit-mode button.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.SequentialItemsButton;
import com.valdador.pwfl.form.component.field.FixedValuesComboBox;
import com.valdador.pwfl.form.component.field.Store;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.activity.sequential.SequentialActivityService;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivity;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivityCache;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheKeyId;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheSourceType;
import com.valdador.pwfl.workflow.activity.sequential.cache.activities.SequentialCacheKeyUserActivities;
import com.valdador.pwfl.workflow.activity.sequential.cache.view.SequentialCacheKeyViewId;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered under the name sequentialItemsBuilder, and the three services below are filled in by
 * Spring field injection.
 */
@Builder("sequentialItemsBuilder")
public class SequentialItemsBuilderImpl implements SequentialItemsBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Autowired
    private SequentialActivityService sequentialActivityService;

    @Autowired
    private SequentialActivityCache sequentialActivityCache;

    @Override
    public List<Component> build(final ActivityInfo activityInfo, final Boolean isHistory) {
        // With the feature off this returns an empty mutable LinkedList, unlike the fixed-size or
        // immutable lists returned on the other paths.
        if (sequentialActivityService.hasFeature()) {
            return buildSequentialItemsContainer(activityInfo, isHistory);
        }
        return new LinkedList<>();
    }

    /**
     * Returns one of three results: three components (first item, previous, next), a single
     * edit-mode button, or an empty list. The three-item lists come from Arrays.asList and cannot
     * grow, and the others come from List.of and cannot change at all.
     */
    private List<Component> buildSequentialItemsContainer(final ActivityInfo activityInfo,
                                                          final Boolean isHistory) {
        final Optional<String> optionalSessionId = activityInfo.getSessionId();
        final Optional<Long> optionalViewId = activityInfo.getViewId();
        final Optional<String> optionalSource = activityInfo.getSource();

        // A cache key needs both the session id and the source; the view id is needed only for the
        // VIEW source.
        if (optionalSessionId.isPresent() && optionalSource.isPresent()) {
            final String sessionId = optionalSessionId.get();
            final String source = optionalSource.get();

            // The source text must match a SequentialCacheSourceType constant name after
            // upper-casing, so view becomes VIEW; any other text makes Enum.valueOf throw
            // IllegalArgumentException and no items are built.
            final SequentialCacheSourceType sequentialCacheSourceType = SequentialCacheSourceType
                    .valueOf(source.toUpperCase());
            // Stays null when the source is VIEW without a view id, or is any other source type,
            // and shouldDisplay turns a null key into an empty result.
            SequentialCacheKeyId cacheKey = null;
            // VIEW keys combine the session with the view id, while USER_ACTIVITIES keys depend on
            // the session alone.
            if (sequentialCacheSourceType == SequentialCacheSourceType.VIEW && optionalViewId.isPresent()) {
                cacheKey = new SequentialCacheKeyViewId(sessionId, optionalViewId.get());

            } else if (sequentialCacheSourceType == SequentialCacheSourceType.USER_ACTIVITIES) {
                cacheKey = new SequentialCacheKeyUserActivities(sessionId);
            }
            // Nothing is shown unless the cache finds a parent entry for this process and activity
            // under the key.
            if (!shouldDisplay(cacheKey, sequentialCacheSourceType, activityInfo.getProcessId(),
                    activityInfo.getActivityId())) {
                return List.of();
            }

            // Both arrow buttons are built before the history check because both layouts end with
            // them in the same order.
            final Button previousButton = buildPreviousButton(activityInfo, cacheKey, sequentialCacheSourceType);
            final Button nextButton = buildNextButton(activityInfo, cacheKey, sequentialCacheSourceType);

            // isHistory is unboxed here, and in the history view the edit-mode button takes the
            // place of the mode combo box.
            if (isHistory) {
                return Arrays.<Component>asList(buildEditModeButton(activityInfo.getLocale()), previousButton,
                        nextButton);
            }

            return Arrays.<Component>asList(buildComboBox(activityInfo.getLocale()), previousButton, nextButton);
        }
        // Reached when the session id or source is missing. Only the history view can show an
        // edit-mode button here, and only if the service lets the logged-in user, read from the
        // session, open the activity.
        if (isHistory && sequentialActivityService.canOpenActivity(activityInfo.getProcessId(),
                activityInfo.getActivityId(), SessionUtils.getLoggedUserName())) {
            return List.of(buildEditModeButton(activityInfo.getLocale()));
        }

        return List.of();
    }

    /**
     * A plain button whose only settings are the translated label and the id goToEditModeButton;
     * it carries no disabled state.
     */
    private Component buildEditModeButton(final Locale locale) {
        Button previousButton = new Button();
        previousButton.setText(formTranslator.translateMessage(locale, "Przejdz_do_trybu_edycji"));
        previousButton.setId("goToEditModeButton");
        return previousButton;
    }

    /**
     * Both a source type and a key are required, otherwise this returns false without asking the
     * cache. The activity is matched as a SequentialActivity built from the process and activity
     * ids.
     */
    private Boolean shouldDisplay(SequentialCacheKeyId sequentialCacheKeyId,
                                  SequentialCacheSourceType sequentialCacheSourceType, String processId, String activityId) {
        if (sequentialCacheSourceType == null || sequentialCacheKeyId == null) {
            return false;
        }

        final SequentialActivity activity = new SequentialActivity(processId, activityId);
        return sequentialActivityCache.findParentActivity(sequentialCacheKeyId, sequentialCacheSourceType, activity)
                .isPresent();

    }

    /**
     * A non-editable combo box that forces a choice from the fixed list of sequential modes. The
     * store's text and value fields match the display and value fields set on the combo.
     */
    private FixedValuesComboBox buildComboBox(final Locale locale) {
        final FixedValuesComboBox comboBox = new FixedValuesComboBox();
        comboBox.setFieldLabel(formTranslator.translateMessage(locale, "Przejscie"));
        comboBox.setId("nextActivityCombo");
        comboBox.setLabelCls("sequential-combobox-label");
        comboBox.setForceSelection(true);
        comboBox.setEditable(false);
        comboBox.setValueField("value");
        comboBox.setDisplayField("text");
        comboBox.setFlex(1F);
        final CSSStyle style = new CSSStyle();
        style.setMarginRight(10);
        comboBox.setStyle(style);

        final Store store = new Store();
        store.setFields(Arrays.asList("text", "value"));
        // One entry per SequentialMode constant, in declaration order. For example, a constant
        // named ALPHA gets the label translated from the key MODE_ALPHA and the value alpha.
        final List<ComboValue> comboData = Stream.of(SequentialMode.values())
                .map(sequentialMode -> new ComboValue(
                        formTranslator.translateMessage(locale, "MODE_" + sequentialMode.name().toUpperCase()),
                        sequentialMode.name().toLowerCase())
                ).collect(Collectors.toList());

        store.setData(comboData);
        comboBox.setStore(store);

        return comboBox;
    }

    /**
     * The previous button is disabled when the service finds no previous activity for this key,
     * source, process, activity and the current user taken from UserContext.
     */
    private SequentialItemsButton buildPreviousButton(final ActivityInfo activityInfo,
                                                      final SequentialCacheKeyId sequentialCacheKeyId,
                                                      final SequentialCacheSourceType sequentialCacheSourceType) {
        final SequentialItemsButton previousButton = new SequentialItemsButton();

        previousButton.setText("<");
        previousButton.setId("previousActivityButton");
        previousButton.setCls("plus-next-button");
        final boolean disabled = !sequentialActivityService
                .previous(sequentialCacheKeyId, sequentialCacheSourceType, activityInfo.getProcessId(),
                        activityInfo.getActivityId(),
                        UserContext.current().getUser().getUserName())
                .isPresent();
        previousButton.setDisabled(disabled);
        // Both flags come from the same boolean, so disabled and alwaysDisabled always agree for
        // these buttons.
        previousButton.setAlwaysDisabled(disabled);
        return previousButton;
    }

    /**
     * Mirrors buildPreviousButton but asks the service for the next activity; the declared return
     * type is Button while the object built is a SequentialItemsButton.
     */
    private Button buildNextButton(final ActivityInfo activityInfo,
                                   final SequentialCacheKeyId sequentialCacheKeyId,
                                   final SequentialCacheSourceType sequentialCacheSourceType) {
        final SequentialItemsButton nextButton = new SequentialItemsButton();

        nextButton.setText(">");
        nextButton.setId("nextActivityButton");
        nextButton.setCls("plus-next-button");
        final boolean disabled = !sequentialActivityService
                .next(sequentialCacheKeyId, sequentialCacheSourceType, activityInfo.getProcessId(),
                        activityInfo.getActivityId(),
                        UserContext.current().getUser().getUserName())
                .isPresent();
        nextButton.setDisabled(disabled);
        nextButton.setAlwaysDisabled(disabled);
        return nextButton;
    }
}
