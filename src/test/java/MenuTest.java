/*
 * Drives the main menu of a GameScreen from Phone.menu key by key, reading the highlighted item's
 * label after each press. The tests check wrapping, entering and leaving the Quit prompt, and
 * option toggles written to the "kR" record store and read back by a fresh screen. They check the
 * help and credits pages by screenState and painted pixels.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest
{
	static String label(GameScreen aGame)
	{
		return aGame.mainMenu.current.label;
	}

	@Test
	public void upAndDownWrapAroundAndConfirmEnters()
	{
		GameScreen aGame = Phone.menu();
		assertEquals("Start Game", label(aGame));
		Phone.press(aGame, Canvas.KEY_NUM8);
		assertEquals("Options", label(aGame));
		// From Options, key -1 steps up to Start Game, so the following KEY_NUM2 wraps to Quit.
		Phone.press(aGame, -1);
		Phone.press(aGame, Canvas.KEY_NUM2);
		assertEquals("Quit", label(aGame));
		Phone.press(aGame, -2);
		assertEquals("Start Game", label(aGame));
		Phone.press(aGame, Canvas.KEY_NUM2);
		// Key -7 enters Quit as KEY_NUM5 would, showing its "Yes" item.
		Phone.press(aGame, -7);
		assertEquals("Yes", label(aGame));
		Phone.press(aGame, Canvas.KEY_NUM8);
		Phone.press(aGame, Canvas.KEY_NUM5); // "No" goes back
		assertEquals("Quit", label(aGame));
		assertEquals("Main Menu", aGame.mainMenu.current.parent.label);
	}

	@Test
	public void optionsAreSavedAtOnceAndShownAtTheNextStart() throws Exception
	{
		GameScreen aGame = Phone.menu();
		Phone.press(aGame, Canvas.KEY_NUM8);
		Phone.press(aGame, Canvas.KEY_NUM5);
		assertEquals("Sound:On", label(aGame));
		Phone.press(aGame, Canvas.KEY_NUM5);
		assertEquals("Sound:Off", label(aGame));
		Phone.press(aGame, Canvas.KEY_NUM8);
		Phone.press(aGame, -7);
		assertEquals("Vibration:Off", label(aGame));
		RecordStore aStore = RecordStore.openRecordStore("kR", false);
		byte[] aRecord = aStore.getRecord(1);
		aStore.closeRecordStore();
		// Bytes 4 and 5 follow the four high score bytes and hold the sound and vibration flags,
		// both now 0.
		assertEquals(0, aRecord[4]);
		assertEquals(0, aRecord[5]);
		Phone.press(aGame, Canvas.KEY_NUM8);
		Phone.press(aGame, Canvas.KEY_NUM5); // "menu"
		assertEquals("Options", label(aGame));

		// A second GameScreen on the same MIDlet reads the stored options, so both labels start at
		// Off.
		GameScreen aNext = Phone.menu();
		Phone.press(aNext, Canvas.KEY_NUM8);
		Phone.press(aNext, Canvas.KEY_NUM5);
		assertEquals("Sound:Off", label(aNext));
		Phone.press(aNext, Canvas.KEY_NUM8);
		assertEquals("Vibration:Off", label(aNext));
		Phone.press(aNext, Canvas.KEY_NUM5);
		assertEquals("Vibration:On", label(aNext));
		assertEquals(1, aNext.vibrationOn);
	}

	@Test
	public void helpOpensAndConfirmGoesBack()
	{
		GameScreen aGame = Phone.menu();
		// Two steps down and a confirm open the help page, screenState 3.
		Phone.press(aGame, Canvas.KEY_NUM8);
		Phone.press(aGame, Canvas.KEY_NUM8);
		Phone.press(aGame, Canvas.KEY_NUM5);
		assertEquals(3, aGame.screenState);
		assertEquals(0xC8A028, Phone.pixel(aGame, 64, 10)); // title over the help page
		Phone.press(aGame, Canvas.KEY_NUM5);
		assertEquals(0, aGame.screenState);
	}

	@Test
	public void creditsScrollUpAndStartAgainAtTheBottom()
	{
		GameScreen aGame = Phone.menu();
		for (int i = 0; i < 3; i++) Phone.press(aGame, Canvas.KEY_NUM8);
		Phone.press(aGame, Canvas.KEY_NUM5);
		assertEquals(4, aGame.screenState);
		assertEquals(128, aGame.scrollY);
		// Phone.pixel calls paint, and each paint moves the credits up one pixel; updateGame is
		// never called in this test.
		Phone.pixel(aGame, 0, 0);
		assertEquals(127, aGame.scrollY);
		// 17 lines of 12 px leave the top after 332 more frames
		for (int i = 0; i < 332; i++) Phone.pixel(aGame, 0, 0);
		assertEquals(128, aGame.scrollY);
		Phone.press(aGame, -7);
		assertEquals(0, aGame.screenState);
	}
}
