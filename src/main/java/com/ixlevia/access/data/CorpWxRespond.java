/*
 * Base fields plus a list of entries holding id, nickname, corpname and avatar.
 */
package com.ixlevia.access.data;

import java.util.List;

public class CorpWxRespond extends BaseRespond {
    public List<ContentModel> data;

    public static class ContentModel {
        public long id;
        public String nickname;
        public String corpname;
        public String avatar;
    }
}
