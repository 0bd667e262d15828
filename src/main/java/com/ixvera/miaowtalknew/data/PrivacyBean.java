package com.ixvera.miaowtalknew.data;

/**
 * Privacy policy payload of privacyPolicy/listPrivacy; the text arrives URL-encoded.
 */
public class PrivacyBean {

    private String content;

    public String getContent() {
        return content;
    }
}
