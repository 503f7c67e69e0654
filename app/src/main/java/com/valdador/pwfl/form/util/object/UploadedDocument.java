package com.valdador.pwfl.form.util.object;

import java.io.InputStream;
import lombok.Getter;
import lombok.Setter;

/**
 * A file uploaded from the form: its name and content.
 */
@Getter
@Setter
public class UploadedDocument {

	private String name;
	private InputStream stream;

}
