package com.ixvera.miaowtalknew.data;

/**
 * One filter or voice effect cell: icon resource, label and the effect's package id.
 * clean marks the "none" cell that removes the effect.
 */
public class FilterBean {

    private int image;
    private String name;
    private String packageId;
    private boolean clean;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }
}
