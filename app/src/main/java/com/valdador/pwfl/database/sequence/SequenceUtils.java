package com.valdador.pwfl.database.sequence;

import com.valdador.pwfl.util.SpringContext;

/**
 * The next values of the program's database sequences, for code outside Spring beans.
 */
public final class SequenceUtils {

    private SequenceUtils() {
    }

    /** A sequence not there yet (e.g. a month's seq_MMyy of the client tasks) is made on its first use, from 1. */
    public static Long nextValue(String sequenceName) {
        SequenceService sequences = SpringContext.getBean(SequenceService.class);
        if (!sequences.sequenceExist(sequenceName)) {
            try {
                sequences.createSequence(sequenceName, 1, 1);
            } catch (RuntimeException e) {
                // another caller may have made it in the meantime
                if (!sequences.sequenceExist(sequenceName)) {
                    throw e;
                }
            }
        }
        return sequences.getNextSequenceValue(sequenceName);
    }

    public static long getNextSequenceValue(String sequenceName) {
        return nextValue(sequenceName);
    }
}
