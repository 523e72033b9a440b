package app.dto;

/**
 * The sign-in service's answer: the tokens of the session it opens.
 */
public class SimpleResponse {

    private String accessToken;

    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
