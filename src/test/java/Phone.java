import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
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
			settle();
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
		show(aGame);
		return aGame;
	}

	/** Shows a screen as setCurrent does, and waits until the phone has shown and painted it. */
	static void show(Displayable aScreen)
	{
		Display.getDisplay(midlet).setCurrent(aScreen);
		settle();
		if(aScreen instanceof GameScreen) ((GameScreen) aScreen).serviceRepaints();
	}

	/** Waits until the phone's event thread has handled what is queued. */
	static void settle()
	{
		final boolean[] aDone = new boolean[1];
		synchronized (aDone)
		{
			Display.getDisplay(midlet).callSerially(new Runnable()
			{
				public void run()
				{
					synchronized (aDone)
					{
						aDone[0] = true;
						aDone.notify();
					}
				}
			});
			while (!aDone[0])
			{
				try
				{
					aDone.wait();
				}
				catch (InterruptedException e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** The colour at x, y of a frame that paint draws. */
	static int pixel(GameScreen aGame, int aX, int aY)
	{
		Image aFrame = Image.createImage(aGame.screenWidth, aGame.screenHeight);
		aGame.paint(aFrame.getGraphics());
		int[] aRgb = new int[1];
		aFrame.getRGB(aRgb, 0, 1, aX, aY, 1, 1);
		return aRgb[0] & 0xFFFFFF;
	}

	/** A game at the main menu, past the splash. */
	static GameScreen menu()
	{
		GameScreen aGame = game();
		step(aGame, 21);
		return aGame;
	}

	/** A game on level 1, started from the main menu. */
	static GameScreen playing()
	{
		GameScreen aGame = menu();
		press(aGame, Canvas.KEY_NUM5);
		return aGame;
	}

	/** A random source whose every draw is aValue. */
	static Random fixed(final int aValue)
	{
		return new Random()
		{
			public int nextInt()
			{
				return aValue;
			}
		};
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
