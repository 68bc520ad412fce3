// Response of QRCodeToken: a short-lived token for the pass-card QR code.
package model;

public class QrTokenResponse {
    private String token;
    private String expiresAt;

    public String getToken() { return token; }
}
