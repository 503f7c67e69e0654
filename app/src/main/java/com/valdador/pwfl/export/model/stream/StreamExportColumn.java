package com.valdador.pwfl.export.model.stream;

import java.util.function.Function;

import lombok.Builder;
import lombok.Getter;

/** A column of a streamed export: its header, the type of its values and how a row gives its cell. */
@Getter
@Builder
public class StreamExportColumn<T> {

	private final String name;
	private final String type;
	private final Function<T, String> valueMapper;
}
