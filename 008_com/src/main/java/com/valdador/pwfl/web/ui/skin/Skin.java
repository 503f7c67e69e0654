package com.valdador.pwfl.web.ui.skin;

import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;

public interface Skin {

    /**
     * Returns skin's key
     *
     * @return key
     */
    String getKey();

    /**
     * Returns whether skin is compact
     *
     * @return true if skin is compact
     */
    default boolean isCompact() {
        return false;
    }

    /**
     * Returns skin's name
     *
     * @return name
     */
    default LocalizedString getName() {
        // The translator is looked up by the implementing class, not Skin; the message key is
        // "skin." followed by the key.
        Translator translator = Translators.get(this.getClass());
        return translator.getLocalizedString("skin." + getKey());
    }

    /**
     * Returns skin's path (filename)
     * Path contains only filename (e.g.: skin.css), without directory path.
     * @return skin's path (filename)
     */
    default String getPath() {
        // Hyphens become underscores, e.g. key dark-blue gives dark_blue.css.
        return getKey().replace("-", "_") + ".css";
    }
}
