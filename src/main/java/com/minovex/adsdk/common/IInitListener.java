/*
 * FacebookAdapter calls it at the end of init, without waiting for AppLovin.
 */
package com.minovex.adsdk.common;

public interface IInitListener {
    void onSuccess();
}
