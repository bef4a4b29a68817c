// Stand-in for the phone's own Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry
// serves: a MIDP Canvas that covers the whole screen, handed on to MicroEmulator's full screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
