package com.valdador.pwfl.form.data;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * The data of a store: its items.
 */
@Getter
@Setter
public class Data {

	private List<Datum> items;

}
