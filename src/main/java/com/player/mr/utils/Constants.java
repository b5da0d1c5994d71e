package com.player.mr.utils;

/**
 * Shared state between the section screens and BottomSheetFragment.
 */
public class Constants {
    /**
     * The kind of list the bottom sheet acts on: "image", "video", "audio" or "pdf". Each section
     * sets it before it opens its list screen.
     */
    public static String openActivityName = "";
}
