/*
 * Plain holder of one string; the URL stays null until setUrl is called.
 */
package gallery;

/**
 * One entry of a grid: the URL of an image or of a video.
 */
public class ImageItem {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
