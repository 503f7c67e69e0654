/*
 * Checks the licence-preview servlet through the started program. A multipart POST to the
 * servlet's mapped path is run through the servlet registered as LicensePreview, either as admin
 * or with no session user. The uploaded part records whether the servlet deleted it. The first
 * test can then check that the upload is discarded after reading, that the JSON answer flags a
 * damaged file, and that the reported name and size come from the part.
 */
package com.valdador.pwfl.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPart;

/**
 * A licence file previewed through LicensePreview (web.xml): no issuer's key verifies a licence in this
 * build, so an uploaded file is shown as a damaged licence and nothing is kept; without a session nothing is answered.
 */
@ExtendWith(StartedTomcat.class)
class LicensePreviewTest {

    /** The uploaded file, which the servlet deletes once read. */
    private static class Upload extends MockPart {
        /**
         * Set by delete(), which removes nothing, so the test can see afterwards whether the
         * servlet called it.
         */
        boolean deleted;

        Upload() {
            // The submitted file name carries an HTML tag, so the answer's filename shows whether
            // the tag is removed; the body is 15 single-byte characters.
            super("license", "plus<script>x</script>.lic", "2030-01-01;10;5".getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void delete() {
            deleted = true;
        }
    }

    /**
     * The POST goes to the path web.xml maps for the servlet, with an empty path info; the
     * multipart content type and the added part are what the servlet reads the upload from.
     */
    private static MockHttpServletRequest upload(Tomcat tomcat, Upload part) {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/com.valdador.pwfl.servlet.LicensePreview.customServlet", "");
        request.setContentType("multipart/form-data; boundary=x");
        request.addPart(part);
        return request;
    }

    @Test
    void anUnverifiableLicenceIsShownAsADamagedFile(Tomcat tomcat) throws Exception {
        Upload part = new Upload();
        JsonNode answer = new ObjectMapper().readTree(DispatcherCall.call(tomcat, "LicensePreview", upload(tomcat, part), "admin")
                .getContentAsString(StandardCharsets.UTF_8));
        assertTrue(part.deleted);
        assertTrue(answer.get("success").asBoolean() && answer.get("badfile").asBoolean(), answer.toString());
        assertEquals("Plik z licencja jest uszkodzony.", answer.get("errortext").asText());
        // The tag and its text are gone from the submitted name, so plus<script>x</script>.lic
        // comes back as plus.lic.
        assertEquals("plus.lic", answer.get("data").get(0).get("filename").asText());
        // The size is the body's length in UTF-8 bytes: 10 + 1 + 2 + 1 + 1 = 15.
        assertEquals(15, answer.get("data").get(1).get("filesize").asInt());
    }

    @Test
    void withoutASessionNothingIsAnswered(Tomcat tomcat) throws Exception {
        // With a null user, DispatcherCall sets no session attribute and activates no user
        // context, and the answer body stays empty.
        assertEquals("", DispatcherCall.call(tomcat, "LicensePreview", upload(tomcat, new Upload()), null).getContentAsString());
    }
}
