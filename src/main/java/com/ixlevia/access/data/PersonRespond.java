/*
 * Base fields plus a jwtToken string and a data block with role, expDate and remark.
 */
package com.ixlevia.access.data;

public class PersonRespond extends BaseRespond {
    public String jwtToken;

    public Data data;

    public static class Data {
        public int role;
        public long expDate;
        public String remark;
    }
}
