package request;

/**
 * Body of the sign-in request: the licence key, the user's credentials, the app version code and
 * the device id.
 */
public class AuthenticationRequest {

    private final String licenseKey;
    private final String username;
    private final String password;
    private final int appVersion;
    private final String deviceId;

    public AuthenticationRequest(String licenseKey, String username, String password, int appVersion, String deviceId) {
        this.licenseKey = licenseKey;
        this.username = username;
        this.password = password;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
    }
}
