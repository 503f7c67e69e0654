/*
 * Pairs a WfDocument with a savedAsNewVersion flag; outside the package it is built through the
 * builder, as the constructor is package-private.
 */
package com.valdador.pwfl.archive.util;

import com.valdador.pwfl.archive.WfDocument;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class AddDocumentResultMeta {
	
	private WfDocument document;
	
	private Boolean savedAsNewVersion;

}
