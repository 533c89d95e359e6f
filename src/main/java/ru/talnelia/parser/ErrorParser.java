/*
 * Reads an error reply into ErrorResponse. A missing error gives 0 and a missing key gives "", but
 * text that is not a JSON object throws JSONException.
 */
package ru.talnelia.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.api.model.ErrorResponse;

public class ErrorParser {
    public static ErrorResponse parseError(String message) throws JSONException {
        ErrorResponse errorResponse = new ErrorResponse();
        JSONObject errorObject = new JSONObject(message);
        errorResponse.error = errorObject.optInt("error");
        errorResponse.key = errorObject.optString("key");
        return errorResponse;
    }
}
