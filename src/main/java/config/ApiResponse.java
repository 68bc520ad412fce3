package config;

/** Payload DataHub sends to its observers: a result code and the id of the job it belongs to. */
public class ApiResponse {

    private final int code;
    private final String jobId;

    public ApiResponse(int code, String jobId) {
        this.code = code;
        this.jobId = jobId;
    }

    public int getCode() {
        return code;
    }

    public String getJobId() {
        return jobId;
    }
}
