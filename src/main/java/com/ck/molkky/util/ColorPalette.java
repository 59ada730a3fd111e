/*
 * Holds ten hex color strings in a fixed order, filled once when the class loads.
 */
package com.ck.molkky.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Palette de couleurs hexadécimales
 *
 */
public final class ColorPalette {
    /**
     * One list shared by every caller; each color's index follows the order of the add calls
     * below.
     */
    public static final List<String> COLORS;

    static {
        COLORS = new ArrayList<>();
        COLORS.add("#FF0921");
        COLORS.add("#82C46C");
        COLORS.add("#2C75FF");
        COLORS.add("#660099");
        COLORS.add("#EED153");
        COLORS.add("#000000");
        COLORS.add("#ED7F10");
        COLORS.add("#87591A");
        COLORS.add("#7F7F7F");
        COLORS.add("#FD6C9E");
    }
}
