/*
 * Checks how RecordingErrorMapper.MOBI_ERROR_MAPPER turns a failed request into a Single. The test
 * builds retrofit HttpExceptions whose 403 JSON bodies differ only in error_code. One code yields
 * a summary with zero quota, and any other yields a MobiErrorException.
 */
package com.symerex.client.connect.core.recording;

import static org.junit.Assert.assertEquals;

import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.RecordingUsageSummary;

import io.reactivex.rxjava3.core.Single;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.HttpException;
import retrofit2.Response;

/** The usage summary's error rule: the backend's REC-118 (no recording service) reads as no quota at all. */
public class RecordingQuotaRulesTest {

    /**
     * Builds a 403 whose body is {"error_code": code}, so only the code varies between cases.
     */
    private static HttpException answer(String errorCode) {
        return new HttpException(Response.error(403, ResponseBody.create("{\"error_code\":\"" + errorCode + "\"}",
                MediaType.get("application/json"))));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void rec118IsAnEmptySummaryAndOtherErrorsStayErrors() {
        // The lowercase "rec-118" still maps to the empty summary, so the code match ignores case;
        // both time fields are 0.
        RecordingUsageSummary none = ((Single<RecordingUsageSummary>) RecordingErrorMapper.MOBI_ERROR_MAPPER.apply(answer("rec-118"))).blockingGet();
        assertEquals(0, none.time_alloted);
        assertEquals(0, none.time_available);
        ((Single<Object>) RecordingErrorMapper.MOBI_ERROR_MAPPER.apply(answer("REC-500"))).test().assertError(MobiErrorException.class);
    }
}
