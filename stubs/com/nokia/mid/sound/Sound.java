// Stand-in for the phone's own Nokia UI API class com.nokia.mid.sound.Sound, which no registry
// serves: it takes the tone data and its type, and plays nothing, as the emulator has no tone player
// for the phone's tone format.
package com.nokia.mid.sound;

public class Sound
{
	public Sound(byte[] aData, int aType)
	{
	}

	public void play(int aLoops)
	{
	}

	public void stop()
	{
	}
}
