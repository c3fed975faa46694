/*
 * Base fields plus a card holding a BusinessCardInfos list of Name and Value pairs.
 */
package com.ixlevia.access.data;

import java.util.List;

public class PersonCardRespond extends BaseRespond {
    public CardModel data;

    public static class CardModel{
        public List<BusinessCardModel> BusinessCardInfos;
    }

    public static class BusinessCardModel {
        public String Name;
        public String Value;
    }
}
