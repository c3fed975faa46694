/*
 * Models a list of content items whose content field is itself a JSON string; getModel parses that
 * string into a class chosen by the item's type.
 */
package com.ixlevia.access.data;

import com.blankj.utilcode.util.GsonUtils;

import java.util.List;

public class ContentRespond extends BaseRespond {

    public List<ContentModel> data;

    public static class ContentModel {
        public int type;
        public String content;
        public int id;

        /**
         * Decodes content with GsonUtils into the class matched by type: 0 text, 1 image, 2 link,
         * 3 video, 6 file. For example type 2 yields a LinkModel, while types 4, 5 or any other
         * value return null, so callers must check for null and cast the result.
         */
        public Object getModel() {
            if (type == 0) {
                return GsonUtils.fromJson(content, TextModel.class);
            } else if (type == 1) {
                return GsonUtils.fromJson(content, ImageModel.class);
            } else if (type == 2) {
                return GsonUtils.fromJson(content, LinkModel.class);
            } else if (type == 3) {
                return GsonUtils.fromJson(content, VideoModel.class);
            } else if (type == 6) {
                return GsonUtils.fromJson(content, FileModel.class);
            } else {
                return null;
            }
        }
    }

    public static class TextModel {
        public String text;
    }

    public static class ImageModel {
        public String title;
        public String image;
    }

    public static class LinkModel {
        public String cover;
        public String title;
        public String desc;
        public String url;
    }

    public static class VideoModel {
        public String title;
        public String video;
    }

    public static class FileModel {
        public String title;
        public String url;
    }
}
