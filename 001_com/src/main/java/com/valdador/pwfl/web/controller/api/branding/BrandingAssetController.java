/*
 * Streams one branding image from disk for a slot and variant pair given as query parameters. An
 * unknown slot key, an unknown variant key or no configured file each end in a plain 404, and
 * nothing is written to the body in those cases. The variant key only decides whether the dark
 * flag is set, and the helper maps slot plus flag to a disk path. The response content type comes
 * from the file extension first, then the platform's content-type probe, and finally a generic
 * binary type.
 */
package com.valdador.pwfl.web.controller.api.branding;

import com.valdador.pwfl.web.support.BrandingConfigurationHelper;
import com.valdador.pwfl.web.support.branding.BrandingSlot;
import com.valdador.pwfl.web.support.branding.BrandingVariant;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Serves the currently configured branding assets to the frontend.
 * Assets are resolved on disk through {@link BrandingConfigurationHelper}.
 */
@Controller
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("branding")
@Api(hidden = true)
public class BrandingAssetController {

    private final BrandingConfigurationHelper brandingConfigurationHelper;

    @GetMapping("asset")
    public void asset(@RequestParam("slot") String slotKey,
                      @RequestParam("variant") String variantKey,
                      HttpServletResponse response) throws IOException {
        // fromJsonKey yields null for a key it does not recognise, and the check below treats that
        // the same as an unknown variant.
        BrandingSlot slot = BrandingSlot.fromJsonKey(slotKey);
        if (slot == null || !BrandingVariant.isKnownKey(variantKey)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // Any known variant key collapses to a single boolean, so the helper sees only light or
        // dark.
        boolean darkVariant = BrandingVariant.isDarkKey(variantKey);
        Optional<Path> diskPath = brandingConfigurationHelper.getConfiguredDiskPath(slot, darkVariant);
        if (diskPath.isEmpty()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // With max-age set to 24*60*60 = 86400 seconds, browsers may reuse the asset without
        // asking again.
        Path file = diskPath.get();
        // Cache for one day
        response.setHeader("Cache-Control", "max-age=" + 24 * 60 * 60);
        // Headers and content type must be set before the copy below, because writing body bytes
        // commits the response.
        response.setContentType(resolveContentType(file));
        // The whole file is written as the body with no Content-Length set here; an IOException
        // while reading or writing propagates out of the handler.
        Files.copy(file, response.getOutputStream());
    }

    private String resolveContentType(Path file) {
        // Lowercasing with Locale.ROOT makes "LOGO.PNG" match ".png" no matter the server's
        // default locale.
        String lowerCaseName = file.getFileName().toString().toLowerCase(Locale.ROOT);
        if (lowerCaseName.endsWith(".png")) {
            return MediaType.IMAGE_PNG_VALUE;
        }
        if (lowerCaseName.endsWith(".jpg") || lowerCaseName.endsWith(".jpeg")) {
            return MediaType.IMAGE_JPEG_VALUE;
        }
        if (lowerCaseName.endsWith(".gif")) {
            return MediaType.IMAGE_GIF_VALUE;
        }
        if (lowerCaseName.endsWith(".webp")) {
            return "image/webp";
        }
        if (lowerCaseName.endsWith(".svg")) {
            return "image/svg+xml";
        }
        // Extensions not listed above reach the probe; a probe that throws, returns null or
        // returns blank all lead to application/octet-stream.
        String guessed = null;
        try {
            guessed = Files.probeContentType(file);
        } catch (IOException ignored) {
            // fall back to the default set below
        }
        if (StringUtils.isNotBlank(guessed)) {
            return guessed;
        }
        return MediaType.APPLICATION_OCTET_STREAM_VALUE;
    }

}
