/*
 * Checks the servlet response helpers against Spring's mock response. A binary download must
 * replace the status and earlier headers, set an octet-stream type and Content-Length, and
 * percent-encode a non-ASCII name. The text, error and status helpers must produce the right
 * bytes, status and messages.
 */
package cn.dordatec.fileupload.web;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.jupiter.api.Assertions.*;

class ServletResponseCompatTest {

    @Test
    void downloadReplacesEarlierStateAndEncodesName() throws IOException {
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setStatus(404);
        response.setHeader("X-Old", "1");

        // A blank content type falls back to application/octet-stream.
        ServletResponseCompat.prepareBinaryDownload(response, "报告 1.txt", " ", 3);
        ServletResponseCompat.writeBytes(response, new byte[] { 1, 2, 3 });

        // UTF-8 percent-encoding with the space as %20, used both in the plain filename and in the
        // filename* form.
        String encoded = "%E6%8A%A5%E5%91%8A%201.txt";
        assertEquals(200, response.getStatus());
        assertNull(response.getHeader("X-Old"));
        assertTrue(response.getContentType().startsWith("application/octet-stream"));
        assertEquals("attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded,
                response.getHeader("Content-Disposition"));
        assertEquals("3", response.getHeader("Content-Length"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, response.getContentAsByteArray());
    }

    @Test
    void textAndErrors() throws IOException {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The body must match the GBK bytes, not UTF-8, because the charset argument decides the
        // encoding.
        ServletResponseCompat.writeText(response, "中文", "GBK");
        assertArrayEquals("中文".getBytes("GBK"), response.getContentAsByteArray());

        MockHttpServletResponse error = new MockHttpServletResponse();
        ServletResponseCompat.sendError(error, 413, "file too large");
        assertEquals(413, error.getStatus());
        assertEquals("file too large", error.getErrorMessage());

        // A null response is refused with IllegalArgumentException carrying this message.
        assertEquals("response can not be null",
                assertThrows(IllegalArgumentException.class, () -> ServletResponseCompat.setStatus(null, 200)).getMessage());
    }
}
