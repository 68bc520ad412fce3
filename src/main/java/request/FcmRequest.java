// Body of sendTokenToFCM: a push message to one ranger device.
package request;

public class FcmRequest {
    private String to;
    private RangerRequest data;

    public FcmRequest(String to, RangerRequest data) {
        this.to = to;
        this.data = data;
    }
}
