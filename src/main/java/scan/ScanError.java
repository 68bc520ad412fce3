package scan;

// A failed LE scan: the platform's ScanCallback error code.
public class ScanError {
    private final int code;

    public ScanError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
