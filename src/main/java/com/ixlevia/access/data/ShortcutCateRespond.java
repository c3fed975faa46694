/*
 * Base fields plus a list of shortcut categories, each with an id and name.
 */
package com.ixlevia.access.data;

import java.util.List;

public class ShortcutCateRespond extends BaseRespond{
    public List<CateModel> data;

    public static class CateModel{
        public int id;
        public String name;
    }
}
