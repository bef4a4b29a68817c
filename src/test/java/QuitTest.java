/*
 * Goes from the main menu to Quit, confirms Yes, and checks that the emulator's current MIDlet is
 * no longer the one Phone started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest
{
	@Test
	public void yesEndsTheMidlet()
	{
		GameScreen aGame = Phone.menu();
		Phone.press(aGame, Canvas.KEY_NUM2); // wraps to Quit
		Phone.press(aGame, Canvas.KEY_NUM5);
		assertEquals("Yes", aGame.mainMenu.current.label);
		Phone.press(aGame, Canvas.KEY_NUM5);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
