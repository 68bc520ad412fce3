// Response of QRCodeCheckIn and scanQRCodeInNOut (the app reads no member of it).
package result;

public class SuccessInfo {
    private int code;
    private String message;
    private String action;
    private String storeId;
    private int currentCount;
    private double remainAmount;
}
