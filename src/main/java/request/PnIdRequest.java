// Body of UserInfoPnId: the device's push id.
package request;

public class PnIdRequest {
    private String pnId;

    public PnIdRequest(String pnId) {
        this.pnId = pnId;
    }
}
