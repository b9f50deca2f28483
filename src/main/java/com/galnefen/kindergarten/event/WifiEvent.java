/*
 * Carries one public flag telling whether Wi-Fi is present.
 */
package com.galnefen.kindergarten.event;

public class WifiEvent {

    public boolean hasWifi;

    public WifiEvent(boolean hasWifi)
    {
        this.hasWifi=hasWifi;
    }
}
