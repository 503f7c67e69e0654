/*
 * Icon whose image data is served to clients as a base64 data URL under the JSON property "icon".
 */
package com.valdador.pwfl.web.ui;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.net.MediaType;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.springframework.util.Assert;

public class Base64Icon implements Icon {

    private MediaType mediaType;
    private String src;

    public Base64Icon(String src, MediaType mediaType) {
        Assert.notNull(src, "[Assertion failed] - this argument is required; it must not be null");
        this.mediaType = mediaType != null ? mediaType.withoutParameters() : MediaType.ANY_IMAGE_TYPE;
        // A string made only of Base64 alphabet characters or whitespace is kept as is; any other
        // string is UTF-8 encoded first.
        this.src = Base64.isBase64(src) ? src : Base64.encodeBase64String(StringUtils.getBytesUtf8(src));
    }

    @JsonProperty("icon")
    public String getDataUrl() {
        return "data:" + mediaType.withoutParameters() + ";base64," + src;
    }

    public Type getType() {
        return Type.BASE64;
    }
}
