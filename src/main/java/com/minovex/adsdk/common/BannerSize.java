/*
 * Banner heights that FacebookAdapter.getAdSize maps to Facebook sizes.
 */
package com.minovex.adsdk.common;

public enum BannerSize {
    HEIGHT_SMALL,
    HEIGHT_MEDIUM,
    HEIGHT_LARGE
}
