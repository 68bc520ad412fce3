// Body of QRCodeCheckIn: check the member into an order at a store.
package request;

import java.util.ArrayList;

public class CheckInRequest {
    private String code;
    private String orderId;
    private int pageSize;
    private ArrayList<String> names;

    public CheckInRequest(String code, String orderId, int pageSize, ArrayList<String> names) {
        this.code = code;
        this.orderId = orderId;
        this.pageSize = pageSize;
        this.names = names;
    }
}
