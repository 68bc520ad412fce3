// Body of scanQRCodeInNOut: a pass-card entry or exit at a gate.
package request;

/**
 * A plain holder with no getters or setters; each field is set once by the constructor.
 */
public class InOutRequest {
    private String companyCode;
    private String cardType;
    private String cardId;
    private String action;
    private String source;
    private String storeId;
    private String orderId;
    private String code;
    private String qrToken;
    private String remark;
    private String memberAccount;
    private String courseEntryTime;
    private String courseEndTime;
    private String courseId;
    private String deviceCode;
    /**
     * The only non-string field.
     */
    private boolean isApp;

    /**
     * The parameters follow the field order exactly. With fifteen strings in a row, a swapped pair
     * still compiles, so callers must match positions with care.
     */
    public InOutRequest(String companyCode, String cardType, String cardId, String action, String source,
                        String storeId, String orderId, String code, String qrToken, String remark,
                        String memberAccount, String courseEntryTime, String courseEndTime, String courseId,
                        String deviceCode, boolean isApp) {
        this.companyCode = companyCode;
        this.cardType = cardType;
        this.cardId = cardId;
        this.action = action;
        this.source = source;
        this.storeId = storeId;
        this.orderId = orderId;
        this.code = code;
        this.qrToken = qrToken;
        this.remark = remark;
        this.memberAccount = memberAccount;
        this.courseEntryTime = courseEntryTime;
        this.courseEndTime = courseEndTime;
        this.courseId = courseId;
        this.deviceCode = deviceCode;
        this.isApp = isApp;
    }
}
