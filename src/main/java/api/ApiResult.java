package api;

/**
 * Outcome of one upload call: why it ended as it did, and the HTTP status when the server answered
 * (null when the call failed before any answer).
 */
public class ApiResult {

    private final String reason;
    private final Integer responseCode;

    public ApiResult(String reason, Integer responseCode) {
        this.reason = reason;
        this.responseCode = responseCode;
    }

    public String getReason() {
        return reason;
    }

    public Integer getResponseCode() {
        return responseCode;
    }
}
