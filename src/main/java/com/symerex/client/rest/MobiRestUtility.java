/*
 * Reads JSON from a stream and turns Retrofit HttpExceptions into MobiErrorException when the
 * error body parses as an ErrorWrapper. The Throwable overload of extractMobiError passes only
 * HttpExceptions on to the HttpException overload. convertHttpException returns the original
 * exception when extraction yields null. Any failure while reading or parsing the error body gives
 * null rather than an exception.
 */
package com.symerex.client.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.symerex.platform.core.dto.ErrorWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

import okhttp3.ResponseBody;

/**
 * REST utility class.
 * 
 */
@SuppressWarnings("WeakerAccess")
public class MobiRestUtility
{
  public static JSONObject fromStreamToJSONObject(InputStream inputStream) throws IOException, JSONException
  {
    // InputStreamReader uses the platform default charset, and readLine drops line terminators, so
    // the lines are joined without them before parsing.
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    StringBuilder builder = new StringBuilder();
    
    String line;
    while ((line = reader.readLine()) != null)
    {
      builder.append(line);
    }
    
    return new JSONObject(builder.toString());
  }

  /**
   * A null response does not count as an error.
   */
  public static boolean isErrorResponse(Response response) {
    return response != null && !response.isSuccessful();
  }

  /**
   * HttpException -> MobiErrorException or HttpException
   * @param httpException HttpException.
   * @return MobiErrorException or HttpException
   */
  public static Exception convertHttpException(HttpException httpException) {
    MobiErrorException mobiErrorException = extractMobiError(httpException);
    return mobiErrorException != null ? mobiErrorException : httpException;
  }

  /**
   *
   * @param throwable a Throwable for that try to extract Mobi Error Message
   * @return an instance of MobiErrorException if it does not succeed return null
   */
  public static MobiErrorException extractMobiError(Throwable throwable) {
    if (throwable instanceof HttpException) {
      // The cast is needed so that overload resolution picks the HttpException method instead of
      // calling this one again.
      return extractMobiError((HttpException) throwable);
    }
    return null;
  }

  public static MobiErrorException extractMobiError(HttpException httpException) {
    final retrofit2.Response response;
    try {
      response = httpException.response();
      final ResponseBody errorBody = response != null ? response.errorBody() : null;
      if (isErrorResponse(response) && errorBody != null) {
        // try-with-resources closes the error body's reader after parsing, whether or not parsing
        // succeeds.
        try (Reader charStream = errorBody.charStream()) {
          Gson gson = new GsonBuilder().create();
          return new MobiErrorException(gson.fromJson(charStream, ErrorWrapper.class), httpException).httpErrorCode(response.code());
        }
      }
    } catch(Exception exception) {
      // Malformed JSON or any other failure while reading gives null, so callers fall back to the
      // original HttpException.
      return null;
    }
    return null;
  }
}
