// Response of getMemberInfo: the member record (HomeFragment stores its account).
package member;

public class MemberInfo {
    private String memberId;
    private String name;
    private String account;
    private String email;

    public String getAccount() { return account; }
}
