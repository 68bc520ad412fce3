// Response of BannerPicture: today's home slides and the slide duration in seconds.
package com.huafu.doraemon.data.response;

import java.util.List;

/**
 * Has no setters, so the JSON converter fills the fields by name when the response is parsed.
 */
public class BannerPictureResponse {
    /**
     * Null when the reply has no slideshow key; the order is the order of the JSON array.
     */
    private List<SlideshowBean> slideshow;
    private int duration;

    public List<SlideshowBean> getSlideshow() { return slideshow; }
    public int getDuration() { return duration; }

    public static class SlideshowBean {
        private Photo photo;
        private String linkURL;

        public Photo getPhoto() { return photo; }
        public String getLinkURL() { return linkURL; }
    }

    public static class Photo {
        private String url;
        private String name;

        public String getUrl() { return url; }
        public String getName() { return name; }
    }
}
