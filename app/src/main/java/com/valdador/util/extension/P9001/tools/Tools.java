package com.valdador.util.extension.P9001.tools;

import com.valdador.pwfl.client.tools.ClientParserTools;

/**
 * The P9001 module's tools: the client extensions' ones (009_com's ClientParserTools), such as the
 * dates of the forms' variables as text (yyyy-MM-dd) and back.
 */
public class Tools extends ClientParserTools {
}
