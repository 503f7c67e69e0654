/*
 * Pairs a column id with the name of an aggregation operation, both plain mutable strings.
 */
package com.valdador.pwfl.form.util.object;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class Aggregation {

	private String columnId;
	private String operation;
}
