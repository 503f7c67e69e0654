/*
 * Holds a row's item list and pack string, with Lombok accessors.
 */
package com.valdador.pwfl.form.template;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Row {
    private List<Item> items;
    private String pack;
}
