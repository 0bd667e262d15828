package com.ixvera.miaowtalknew.data;

/**
 * One row of the language list: its name and whether it is the chosen one.
 */
public class LanguageBean {

    private String languageName;
    private boolean select;

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
