import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startShowsTheSplashThenTheMainMenu() throws Exception
	{
		long aStart = System.currentTimeMillis();
		GameScreen aGame = Phone.start();
		assertSame(aGame, Display.getDisplay(Phone.midlet).getCurrent());
		assertEquals(5, aGame.screenState);
		assertEquals(0xFFFFFF, Phone.pixel(aGame, 1, 1));
		assertEquals(0xA01E1E, Phone.pixel(aGame, 64, 64)); // /ls.png

		// the game's own thread moves on to the menu after about 20 frames of 100 ms
		for (int i = 0; i < 100 && aGame.screenState == 5; i++) Thread.sleep(50);
		assertEquals(0, aGame.screenState);
		assertTrue(aGame.frameCount > 20);
		assertTrue(System.currentTimeMillis() - aStart > 1500);
		assertEquals(0xC8A028, Phone.pixel(aGame, 64, 20)); // /tt.png
		assertEquals(0x32328C, Phone.pixel(aGame, 2, 60)); // "Start Game" highlighted
		assertEquals(0xEBEBEB, Phone.pixel(aGame, 44, 121)); // high score digits
		assertEquals(0x8C5A32, Phone.pixel(aGame, 1, 115)); // /b.m terrain
		assertEquals("Main Menu", aGame.mainMenu.current.parent.label);
		assertEquals(5, aGame.mainMenu.root.children.size());
	}
}
