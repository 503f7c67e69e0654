package com.valdador.pwfl.export.model.stream;

import java.util.List;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Getter;

/** An export whose rows come as a stream (read a page at a time), each row giving its cells through the columns. */
@Getter
@Builder
public class StreamExportModel<T> {

	private final String title;
	private final List<StreamExportColumn<T>> columns;
	private final Stream<T> dataStream;
}
