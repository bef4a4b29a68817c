// Stand-in for the phone's own Nokia UI API class com.nokia.mid.ui.DeviceControl, which no registry
// serves: vibration is handed on to MicroEmulator's device; the emulator has no backlight to set.
package com.nokia.mid.ui;

import org.microemu.device.DeviceFactory;

public class DeviceControl
{
	public static void setLights(int aLight, int aLevel)
	{
	}

	public static void startVibra(int aFrequency, long aDuration)
	{
		DeviceFactory.getDevice().vibrate((int) aDuration);
	}
}
