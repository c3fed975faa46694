/*
 * Response with the base fields plus a list of id-name categories.
 */
package com.ixlevia.access.data;

import java.util.List;

public class CateRespond extends BaseRespond{
    public List<CateModel> data;

    public static class CateModel{
        public int id;
        public String name;
    }
}
