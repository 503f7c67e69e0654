/*
 * Hashes a message with a salt and compares the hex text with a given key. digest feeds the salt
 * bytes and then the message bytes into the named MessageDigest and renders the hash as lowercase
 * hex. isKeyCorrect recomputes that hash from the id and compares the two strings exactly.
 */
package com.valdador.pwfl.util;

import java.security.MessageDigest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Encrypter {

    private static Logger log = LoggerFactory.getLogger(Encrypter.class);

    protected String digest(String digestAlgorithm, String sourceMessage, String digestSalt) {
        try {
            MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
            // getBytes uses the platform default charset, so for non-ASCII input the hash depends
            // on that setting.
            md.update(digestSalt.getBytes());
            byte[] digestedMessage = md.digest(sourceMessage.getBytes());
            return toString(digestedMessage);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected Boolean isKeyCorrect(String key, String digestAlgorithm, String id, String digestSalt) {
        try {
            // A blank key is logged and yields false. Any exception during hashing also yields
            // false instead of propagating.
            if (!StringUtils.isNotBlank(key)) {
                log.info("Empty key for id [{}].", id);
            }
            else if (isCodeCorrect(key, digestAlgorithm, id, digestSalt)) {
                return true;
            }
        } catch (Exception e) {
            log.error("Key validation error : ", e);
        }
        return false;
    }

    private Boolean isCodeCorrect(String codeToValidate, String digestAlgorithm, String sourceMessage, String digestSalt) {
        String codePattern = digest(digestAlgorithm, sourceMessage, digestSalt);
        // Comparison is case-sensitive, so a key written in uppercase hex never matches.
        return codePattern.equals(codeToValidate);
    }

    private String toString(byte[] digestedMessage) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < digestedMessage.length; i++) {
            byte current = digestedMessage[i];
            for (int j = 0; j < 2; j++) {
                // j=0 takes the high nibble and j=1 the low one. The mask removes sign extension:
                // byte 0xAF (-81) shifted gives -6, masked gives 0xA, so 'a'. The low nibble gives
                // 'f', producing "af".
                int nibble = (1 == j ? current : current >> 4) & 0xF;
                buffer.append(Character.forDigit(nibble, 16));
            }
        }
        return buffer.toString();
    }

}
