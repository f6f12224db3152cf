/*
 * Checks how RequestTag.buildKey builds a parenthesised error code from its prefix and whichever
 * parts are set, and how recordError takes a status only from an HTTP error.
 */
package app.errors2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** The error code shown with an alert, e.g. "(MED-022)". */
public class RequestTagTest {

    @Test
    public void partsAreJoinedInOrderAndUnsetOnesAreSkipped() {
        RequestTag tag = new RequestTag("MED");
        tag.sequence = 22;
        // The sequence is padded to three digits, so 22 shows as 022.
        assertEquals("(MED-022)", tag.buildKey());

        tag.setHttpStatus(404);
        tag.setSlot(2);
        tag.setNonce(255L);
        tag.setErrorCode("idm4010");
        // The status goes in as it is, the slot in brackets, the nonce as lowercase hex (255
        // becomes 0xff) and the error code in upper case in brackets.
        assertEquals("(MED-022-404-[2]-0xff-[IDM4010])", tag.buildKey());

        assertEquals("(NET)", new RequestTag("NET").buildKey());
    }

    @Test
    public void anHttpErrorGivesItsStatus() {
        RequestTag tag = new RequestTag("NET");
        tag.recordError(new HttpException(Response.error(503, ResponseBody.create("", MediaType.get("text/plain")))));
        tag.recordError(new IllegalStateException("not a server answer"));
        assertEquals("(NET-503)", tag.buildKey());
    }
}
