/*
 * Carries five path and template strings as public fields. Each setter returns this, so a caller
 * can fill them in one chained expression, and any field left unset stays null.
 */
package com.veltatix.storyboard.catpeople.data;

/**
 * @describe 拆分包参数集合传递
 */
public class StoryData {
    public String fxClipPath;
    public String mainClipPath;
    public String fxClipPointPath;
    public String mainClipPointPath;
    public String storyTemplate;

    /**
     * Every setter stores the reference as given, so an empty or null path passes through
     * unchecked.
     */
    public StoryData setFxClipPath(String fxClipPath) {
        this.fxClipPath = fxClipPath;
        return this;
    }

    public StoryData setMainClipPath(String mainClipPath) {
        this.mainClipPath = mainClipPath;
        return this;
    }

    public StoryData setFxClipPointPath(String fxClipPointPath) {
        this.fxClipPointPath = fxClipPointPath;
        return this;
    }

    public StoryData setMainClipPointPath(String mainClipPointPath) {
        this.mainClipPointPath = mainClipPointPath;
        return this;
    }

    public StoryData setStoryTemplate(String storyTemplate) {
        this.storyTemplate = storyTemplate;
        return this;
    }
}
