package com.ixvera.miaowtalknew.data;

/**
 * Clip effect settings of the editor; the defaults mean no effect.
 */
public class VideoClipFxInfo {
}
