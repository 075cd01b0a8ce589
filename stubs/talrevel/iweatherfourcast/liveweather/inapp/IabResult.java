package talrevel.iweatherfourcast.liveweather.inapp;

/**
 * Part of the in-app billing stand-in (the billing service can't be had here); only the members the
 * app calls. Response 0 is success, any other code a failure.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
