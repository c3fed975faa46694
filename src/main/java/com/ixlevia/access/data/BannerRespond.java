/*
 * Holds a list of banner entries, each pairing an image with a link.
 */
package com.ixlevia.access.data;

import java.util.List;

public class BannerRespond {

    public List<BannerModel> data;

    public static class BannerModel {
        public String link;
        public String image;
    }
}
