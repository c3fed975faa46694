/*
 * Holds one contact's profile: avatar and QR code image addresses, name, position and phone.
 */
package com.ixlevia.access.data;

public class ContactRespond {
    public ContactModel data;

    public static class ContactModel {
        public String avatar;
        public String qrcode;
        public String nickname;
        public String position;
        public String phone;
    }
}
