/*
 * Plain holder for one photo-wall entry: an int type and two strings, set and read with no checks,
 * so type values other than the documented 1 pass through unchanged.
 */
package cn.cydano.one.bean;

/**
 * 照片墙的一项，type 1 为视频（href 为视频地址，thumb 为封面）
 */
public class WallBean {

    private int type;
    private String thumb;
    private String href;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
