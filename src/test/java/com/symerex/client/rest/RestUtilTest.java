/*
 * Checks the helpers that classify failures from REST calls and the lookup from service method
 * names to diagnostic codes. RestUtil searches only a limited depth into an exception's cause
 * chain, and nested RuntimeExceptions pin that depth down.
 */
package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symerex.client.rest.diagcodes.DiagnosticCodeInvocationMapperKt;
import com.symerex.client.rest.diagcodes.DiagnosticCodes;
import com.symerex.client.rest.diagcodes.ExtendedIOException;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import org.junit.Test;

public class RestUtilTest {

    private static HttpException http(int code) {
        // Retrofit's Response.error only accepts codes of 400 and up, so lower codes are built as
        // a success, whose status is 200.
        return new HttpException(code < 400 ? Response.success("") : Response.error(code, ResponseBody.create(null, "")));
    }

    @Test
    public void diagnosticCodeIsFoundUpToTwoCausesDeep() {
        ExtendedIOException coded = new ExtendedIOException("x", null, 11);

        assertEquals(Integer.valueOf(11), RestUtil.diagnosticCode(coded));
        // The code is still found when the coded exception is the cause of a cause. One more level
        // of wrapping returns null, as does a null throwable.
        assertEquals(Integer.valueOf(11), RestUtil.diagnosticCode(new RuntimeException(new RuntimeException(coded))));
        assertNull(RestUtil.diagnosticCode(new RuntimeException(new RuntimeException(new RuntimeException(coded)))));
        assertNull(RestUtil.diagnosticCode(null));
    }

    @Test
    public void networkOrServerErrorMeansStatus400AndUpOrAnIoFailure() {
        // Statuses of 400 and above count and 200 does not. A bare IOException counts, an
        // HttpException one level deep counts, but an IOException two levels deep does not.
        assertTrue(RestUtil.isNetworkOrServerError(http(400)));
        assertFalse(RestUtil.isNetworkOrServerError(http(200)));
        assertTrue(RestUtil.isNetworkOrServerError(new IOException()));
        assertTrue(RestUtil.isNetworkOrServerError(new RuntimeException(http(503))));
        assertFalse(RestUtil.isNetworkOrServerError(new RuntimeException(new RuntimeException(new IOException()))));
    }

    @Test
    public void serviceMethodsMapToTheirDiagnosticCodes() {
        // getDiagnosticCode of null gives -1. getDiagnosticCodes maps a method name to its code
        // and gives null for an unknown name.
        assertEquals(Integer.valueOf(-1), DiagnosticCodeInvocationMapperKt.getDiagnosticCode(null));
        assertEquals(Integer.valueOf(DiagnosticCodes.Network.CLIENT_CONFIG),
                DiagnosticCodeInvocationMapperKt.getDiagnosticCodes("getClientConfig"));
        assertEquals(Integer.valueOf(DiagnosticCodes.Network.GET_PROGRAMS),
                DiagnosticCodeInvocationMapperKt.getDiagnosticCodes("getPrograms"));
        assertNull(DiagnosticCodeInvocationMapperKt.getDiagnosticCodes("notAServiceMethod"));
    }
}
