/*
 * Holds one user row of the home lists, filled through its setters and read through its getters.
 * The tests build rows from these beans, look them up by getId, and flip openVideo, openVoice and
 * dashan to drive the chat button and the cell rebinding.
 */
package cn.cydano.one.bean;

import java.util.List;

/**
 * 首页列表中的用户
 */
public class ChatLiveBean {

    private String id;
    private String userNiceName;
    private String avatar;
    private boolean openVideo;
    private boolean openVoice;
    /**
     * Prices are kept as strings, so this class never parses or checks them.
     */
    private String priceVideo;
    private String priceVoice;
    private int openDisturb;//1 开启了勿扰
    /**
     * Used as a flag. The tests set it to 1 and expect the chat button to read 已搭讪, and
     * onDashanChanged puts it back to 0, which shows 聊天 again.
     */
    private int dashan;
    private String distance;
    /**
     * May be null until set. The getter returns this same list object, so changes made through it
     * reach this bean.
     */
    private List<WallBean> photosList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserNiceName() {
        return userNiceName;
    }

    public void setUserNiceName(String userNiceName) {
        this.userNiceName = userNiceName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isOpenVideo() {
        return openVideo;
    }

    public void setOpenVideo(boolean openVideo) {
        this.openVideo = openVideo;
    }

    public boolean isOpenVoice() {
        return openVoice;
    }

    public void setOpenVoice(boolean openVoice) {
        this.openVoice = openVoice;
    }

    public String getPriceVideo() {
        return priceVideo;
    }

    public void setPriceVideo(String priceVideo) {
        this.priceVideo = priceVideo;
    }

    public String getPriceVoice() {
        return priceVoice;
    }

    public void setPriceVoice(String priceVoice) {
        this.priceVoice = priceVoice;
    }

    public int getOpenDisturb() {
        return openDisturb;
    }

    public void setOpenDisturb(int openDisturb) {
        this.openDisturb = openDisturb;
    }

    public int getDashan() {
        return dashan;
    }

    public void setDashan(int dashan) {
        this.dashan = dashan;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public List<WallBean> getPhotosList() {
        return photosList;
    }

    public void setPhotosList(List<WallBean> photosList) {
        this.photosList = photosList;
    }
}
