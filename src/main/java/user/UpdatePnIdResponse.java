// Response of UserInfoPnId (only logged).
package user;

public class UpdatePnIdResponse {
    private int code;
    private String pnId;
}
