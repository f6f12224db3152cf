/*
 * Checks how MobiRestUtility reads errors from HttpExceptions built in memory, without a server,
 * and how MobiRestURL builds thumbnail URLs. extractMobiError finds the HTTP failure inside a
 * wrapping exception and parses the JSON body's error_code and error_message along with the
 * status. convertHttpException accepts a body that is not such JSON. isErrorResponse treats null
 * and non-success responses as errors.
 */
package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.HttpException;
import retrofit2.Response;

/** How the backend's error answers are read out of failed calls. */
public class MobiRestUtilityTest {

    /**
     * Builds a failed Retrofit response with the given status and a JSON-typed body, wrapped in
     * the exception a failed Retrofit call throws.
     */
    private static HttpException http(int code, String body) {
        return new HttpException(Response.error(code, ResponseBody.create(body, MediaType.get("application/json"))));
    }

    @Test
    public void errorAnswerIsReadWithItsStatusAndFoundThroughCauses() {
        HttpException failure = http(409, "{\"error_code\":\"REC-118\",\"error_message\":\"quota\"}");
        MobiErrorException error = MobiRestUtility.extractMobiError(new RuntimeException(failure));
        assertEquals("REC-118", error.getErrorCode());
        assertEquals("quota", error.getErrorMessage());
        assertEquals(409, error.getHttpErrorCode());
        // An exception that already is a MobiErrorException is returned as it is, and one without
        // an HTTP failure gives null.
        assertSame(error, MobiRestUtility.extractMobiError(error));
        assertNull(MobiRestUtility.extractMobiError(new IllegalStateException()));
    }

    @Test
    public void bodyThatIsNotAnErrorAnswerGivesEmptyFields() {
        // An HTML body yields an empty error code but still the real status.
        MobiErrorException error = MobiRestUtility.convertHttpException(http(500, "<html>down</html>"));
        assertEquals("", error.getErrorCode());
        assertEquals(500, error.getHttpErrorCode());
        assertTrue(MobiRestUtility.isErrorResponse(null));
        // A 404 with an empty, untyped body counts as an error; a success response does not.
        assertTrue(MobiRestUtility.isErrorResponse(Response.error(404, ResponseBody.create("", null))));
        assertFalse(MobiRestUtility.isErrorResponse(Response.success("ok")));
    }

    @Test
    public void thumbnailsComeFromTheV52ImageApiOnceTheConfigAsksForIt() {
        // Before setUses52Api, the path is under v5 and a null format gives a png extension. After
        // it, the path is under v5.2 and the format, lower-cased, is the extension. keep_aspect
        // follows the boolean argument in both.
        MobiRestURL urls = new MobiRestURL(new MobiRestSettings("http", "localhost", 8080, "dev", null, null));
        assertEquals("http://localhost:8080/core/v5/thumbnails/abc.png?width=320&height=180&keep_aspect=true",
                urls.getThumbnailURL("abc", 320, 180, true, null).toString());
        urls.setUses52Api(true);
        assertEquals("http://localhost:8080/core/v5.2/thumbnails/abc.jpg?width=320&height=180&keep_aspect=false",
                urls.getThumbnailURL("abc", 320, 180, false, "JPG").toString());
    }
}
