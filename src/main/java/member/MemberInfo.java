// Response of getMemberInfo: the member record (no member is read by the app yet).
package member;

public class MemberInfo {
    private String memberId;
    private String name;
    private String account;
    private String email;
}
