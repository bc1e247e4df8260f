/*
 * Holds the four strings for one feed entry: a profile image address, a video address, a thumbnail
 * address and a share link. The values come from the four-argument constructor or from the
 * setters, and the getters return them unchanged.
 */
package com.example.scrabal_app.Neon_Effect;

public class MediaObject {
    private String profile;
    private String video_url;
    private String photo_Url;
    private String shareLink;





    public MediaObject(String profile, String video_url,String photo_Url,String shareLink) {
        this.profile = profile;
        this.video_url = video_url;
        this.photo_Url = photo_Url;
        this.shareLink = shareLink;
    }

    /**
     * Leaves every field null until a setter is called.
     */
    public MediaObject() {
    }

    public String getProfile() {
        return profile;

    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setvideo_url(String video_url) {
        this.video_url= video_url;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getPhoto_Url() {
        return photo_Url;
    }

    public void setPhoto_Url(String photo_Url) {
        this.photo_Url = photo_Url;
    }
}
