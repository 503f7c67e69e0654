/*
 * Handles GET requests under form/qr by encoding the token parameter as a QR code and streaming it
 * back as a PNG image, with its side capped at MAX_QR_CODE_SIZE.
 */
package com.valdador.pwfl.form.web.controller.qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(value = "form/qr")
public class QrCodeController {

    /**
     * Upper bound in pixels for the QR code side length.
     */
    private static final int MAX_QR_CODE_SIZE = 1000;

    private QRCodeWriter qrCodeWriter = new QRCodeWriter();

    /**
     * Lets checked exceptions from encoding and stream writing propagate without a throws clause.
     */
    @SneakyThrows
    @RequestMapping(method = RequestMethod.GET)
    public void generateQr(HttpServletResponse response, @RequestParam String token, @RequestParam Integer size) {

        // Set before writing, since headers cannot change once the body is committed.
        response.setContentType("image/png");

        // A size of 1500 yields a 1000x1000 matrix, while 300 stays 300.
        int qrSize = Math.min(size, MAX_QR_CODE_SIZE);
        BitMatrix matrix = qrCodeWriter.encode(token, BarcodeFormat.QR_CODE, qrSize, qrSize);

        MatrixToImageWriter.writeToStream(matrix, "PNG", response.getOutputStream());

    }

}
