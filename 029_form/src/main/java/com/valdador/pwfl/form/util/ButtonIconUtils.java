/*
 * Static helper that sets a button's icon class to the icon resolved from a raw icon value.
 */
package com.valdador.pwfl.form.util;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.util.style.IconUtils;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ButtonIconUtils {

    public static void resolveIcon(Button button, String rawIcon) {
        button.setIconCls(IconUtils.resolveTargetIcon(rawIcon));
    }
}
