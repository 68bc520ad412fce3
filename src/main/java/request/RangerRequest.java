// Data part of an FcmRequest: the member looked up at the gate, for the ranger's device.
package request;

public class RangerRequest {
    private String memberNo;
    private String image;
    private String topic;
    private String title;
    private String body;
    private String sendTime;
    private String createTime;
    private String photo;

    public RangerRequest(String memberNo, String image, String topic, String title, String body,
                         String sendTime, String createTime, String photo) {
        this.memberNo = memberNo;
        this.image = image;
        this.topic = topic;
        this.title = title;
        this.body = body;
        this.sendTime = sendTime;
        this.createTime = createTime;
        this.photo = photo;
    }
}
