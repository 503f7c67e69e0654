/*
 * Type for component files with a null default; it cannot be parsed from text, so convert always
 * throws.
 */
package com.valdador.pwfl.core.type;

import com.valdador.pwfl.customfile.ComponentFile;

public class FileType extends TypeBase<ComponentFile> {

	public static final FileType INSTANCE = new FileType();

	public FileType() {
		super(ComponentFile.class, null);
	}

	@Override
	public String name() {
		return "file";
	}

	@Override
	public ComponentFile convert(String value) {
		throw new IllegalArgumentException("You cannot convert String to CustomFile!");
	}

}
