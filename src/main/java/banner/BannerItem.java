// One slide of the home slideshow (built from BannerPictureResponse).
package banner;

/**
 * getImageUrl supplies BannerHelper's page image. getLink returns the value given to setLinkUrl,
 * and setImageName only stores its value.
 */
public class BannerItem {
    private String imageUrl;
    private String imageName;
    private String linkUrl;

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public void setImageName(String imageName) { this.imageName = imageName; }

    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
    public String getLink() { return linkUrl; }
}
