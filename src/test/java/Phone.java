import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet on MicroEmulator's headless phone once a JVM, as the README's run starts it.
 */
public class Phone
{
	static MIDlet midlet;

	/** The GameScreen that startApp showed, its own thread running. */
	static GameScreen start()
	{
		if(midlet == null)
		{
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		return GameMIDlet.game;
	}

	/**
	 * A GameScreen built and shown for the MIDlet as startApp does, with no thread of its own:
	 * the test steps it with keyPressed and updateGame. The started screen, no longer shown, gets
	 * no more paints and so waits in its loop.
	 */
	static GameScreen game()
	{
		start();
		GameScreen aGame = new GameScreen((GameMIDlet) midlet);
		Display.getDisplay(midlet).setCurrent(aGame);
		aGame.serviceRepaints();
		return aGame;
	}

	/** A game at the main menu, past the splash. */
	static GameScreen menu()
	{
		GameScreen aGame = game();
		step(aGame, 21);
		return aGame;
	}

	/** Presses and releases a key. */
	static void press(GameScreen aGame, int aKey)
	{
		aGame.keyPressed(aKey);
		aGame.keyReleased(aKey);
	}

	static void step(GameScreen aGame, int aFrames)
	{
		for (int i = 0; i < aFrames; i++) aGame.updateGame();
	}
}
