// Response of getAccountStatus: whether the member's profile is complete.
package account;

public class AccountStatusResponse {
    private Integer code;
    private boolean infoComplete;

    public Integer getCode() { return code; }
    public boolean isInfoComplete() { return infoComplete; }
}
