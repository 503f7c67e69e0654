package com.valdador.pwfl.administration.user.security.mfa.totp;

import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.user.User;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.springframework.stereotype.Service;

/**
 * Time-based one-time codes (RFC 6238: HMAC-SHA1, six digits, 30-second steps) of an authenticator
 * application. The secrets are kept encrypted (TextCipher); the application gets the Base32 form
 * through the provisioning URI.
 */
@Service
public class TotpService {

    private static final int STEP_SECONDS = 30;
    /** Codes of the step before and after the current one count too, for clocks a little apart. */
    private static final int ALLOWED_STEPS = 1;
    private static final SecureRandom RANDOM = new SecureRandom();

    public String generateSecretEncrypted() throws GeneralSecurityException {
        byte[] secret = new byte[20];
        RANDOM.nextBytes(secret);
        return TextCipher.encrypt(new Base32().encodeToString(secret));
    }

    public boolean validateCodeForUser(String code, User user) throws GeneralSecurityException {
        return user.getMfaSecret() != null && validateCode(code, user.getMfaSecret());
    }

    public boolean validateCode(String code, String encryptedSecret) throws GeneralSecurityException {
        byte[] key = new Base32().decode(TextCipher.decrypt(encryptedSecret));
        long step = System.currentTimeMillis() / 1000 / STEP_SECONDS;
        for (long s = step - ALLOWED_STEPS; s <= step + ALLOWED_STEPS; s++) {
            if (code(key, s).equals(code)) {
                return true;
            }
        }
        return false;
    }

    public String generateProvisioningUri(User user, String issuer, String encryptedSecret) throws GeneralSecurityException {
        String label = URLEncoder.encode(issuer + ":" + user.getUserName(), StandardCharsets.UTF_8).replace("+", "%20");
        return "otpauth://totp/" + label + "?secret=" + TextCipher.decrypt(encryptedSecret)
                + "&issuer=" + URLEncoder.encode(issuer, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The six-digit code of the key for one time step. */
    public static String code(byte[] key, long step) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format("%06d", binary % 1_000_000);
    }
}
