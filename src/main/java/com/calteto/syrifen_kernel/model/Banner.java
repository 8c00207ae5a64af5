/*
 * Maps one ad banner of a station's ads as Gson reads it: an identifier, an image and a link.
 */
package com.calteto.syrifen_kernel.model;

public class Banner {
    private String bannerIdentifier;
    private String image;
    private String link;

    public String getBannerIdentifier() {
        return bannerIdentifier;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
