// Error body of a 4xx/5xx answer: {code, message}.
package error;

public class ErrorInfo {
    private int code;
    private String message;

    public int getCode() { return code; }
    public String getMessage() { return message; }
}
