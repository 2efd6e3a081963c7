package com.nokia.mid.ui;

/**
 * Device stand-in for the Nokia UI API's DeviceControl, which MicroEmulator lacks: there are no
 * lights to set here, so setLights only prints the call.
 */
public class DeviceControl {
    /**
     * Nokia's class changes the backlight level; this one leaves the display unchanged.
     */
    public static void setLights(int num, int level) {
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }
}
