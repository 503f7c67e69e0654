package com.valdador.pwfl;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * Wrapper dla wiadomości Email przechowywanych w buforze wiadomości
 */
@AllArgsConstructor
public class BufferedEmailMessage {

    /** Wiadomość Email wraz ze szczegółami potrzebnymi do zbudowania obiektu typu MimeMessage */
    @Getter @Setter
    private MimeMessageWrapper mimeMessageWrapper;

    /** Maksymalna liczba prób wysłania wiadomości Email */
    @Getter private final int maxAttempts;

    /** Czas, który musi upłynąć od danej próby wysłania wiadomości aby wykonać próbę kolejną */
    @Getter private final long resentTime;

    /** Numer aktualnej próby wysłania wiadomości */
    @Getter @Setter
    private int attempt;

    /** Czas ostatniej próby wysłania wiadomości */
    @Getter @Setter
    private long lastAttemptTime;

    /**
     * Leaves attempt and lastAttemptTime at zero, so the first shouldResendNow call returns true.
     */
    public BufferedEmailMessage(MimeMessageWrapper mimeMessageWrapper, int maxAttempts, long resentTime) {
        this.mimeMessageWrapper = mimeMessageWrapper;
        this.maxAttempts = maxAttempts;
        this.resentTime = resentTime;
    }

    /**
     * Metoda sprawdzająca, czy wiadomość Email powinna być wysłana w danym momencie
     * @return {@code true} jeżeli wiadomość ma zostać wysłana, {@code false} w przeciwnym wypadku
     */
    public boolean shouldResendNow() {
        // The first send is never delayed or capped: attempt 0 returns true even when maxAttempts
        // is 0.
        if (this.attempt == 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        // The wait must be strictly exceeded. For example, with the last attempt at 1000 ms and
        // resentTime 500, a retry is allowed only from 1501 ms. Once attempt reaches maxAttempts
        // this stays false.
        return this.attempt < maxAttempts && lastAttemptTime + resentTime < now;
    }

    /**
     * Metoda wskazująca, że w tym momencie wykonana została kolejna próba wysłania wiadomości
     */
    public void notifyAttempt() {
        this.lastAttemptTime = System.currentTimeMillis();
        // Must be called after every send so that shouldResendNow sees the new count and the new
        // delay start.
        this.attempt++;
    }

    /**
     * Pobierz reprezentację danego obiektu BufferedEmailMessage
     * @return reprezentacja w oczekiwanym formacie
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Message: ( ").append(mimeMessageWrapper).append(" )");
        builder.append(", attempt: ").append(attempt);
        builder.append(", max attempts: ").append(maxAttempts);
        return builder.toString();
    }
}
