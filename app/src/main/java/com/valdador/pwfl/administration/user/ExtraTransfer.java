package com.valdador.pwfl.administration.user;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A further kind of a deactivated user's belongings that a deactivation hook hands over, offered in
 * the deactivation window: its id (the key of Deactivation's extra transfers) and its label.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ExtraTransfer {

    private String id;
    private String name;
}
