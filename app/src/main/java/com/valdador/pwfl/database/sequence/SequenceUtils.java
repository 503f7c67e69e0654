package com.valdador.pwfl.database.sequence;

import com.valdador.pwfl.util.SpringContext;

/**
 * The next values of the program's database sequences, for code outside Spring beans.
 */
public final class SequenceUtils {

    private SequenceUtils() {
    }

    public static Long nextValue(String sequenceName) {
        return SpringContext.getBean(SequenceService.class).getNextSequenceValue(sequenceName);
    }

    public static long getNextSequenceValue(String sequenceName) {
        return nextValue(sequenceName);
    }
}
