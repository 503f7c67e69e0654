package com.valdador.pwfl.favourites.view;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a favourite can open: the handler's type, the parameter that picks one thing of the type
 * (none for the type itself), its name and the description of the type.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Definition {

    private String type;

    private String parameter;

    private String name;

    private String typeDescription;
}
