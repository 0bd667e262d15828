/*
 * Process-wide single holder for the list of clips under edit. The list starts empty, and
 * setClipInfoData replaces it by reference.
 */
package com.ixvera.miaowtalknew.data;

import java.util.ArrayList;

/**
 * Process-wide holder of the clips being edited.
 */
public class BackupData {

    private static final BackupData INSTANCE = new BackupData();

    private ArrayList<ClipInfo> clipInfoData = new ArrayList<>();

    private BackupData() {
    }

    public static BackupData instance() {
        return INSTANCE;
    }

    public void setClipInfoData(ArrayList<ClipInfo> clipInfoData) {
        this.clipInfoData = clipInfoData;
    }
}
