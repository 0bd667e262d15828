package com.ixvera.miaowtalknew.data;

/**
 * User agreement payload of userAgreement/listAgreement; the text arrives URL-encoded.
 */
public class AgreementBean {

    private String agreement;

    public String getAgreement() {
        return agreement;
    }
}
