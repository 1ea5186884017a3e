package com.minovex.adsdk.common;

/**
 * Size of a splash ad, in dp.
 */
public class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
