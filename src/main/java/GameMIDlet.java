import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//This class is sort of the base class for the midlet
public class GameMIDlet extends MIDlet {

	public GameMIDlet() {
	}

	protected final void startApp() {
		try {
			// startApp can run again after a pause, so the null check prevents a second screen and
			// thread.
			if (game == null) {
				game = new GameScreen(this);// Create game screen for it to have
				// its own thread
				Display.getDisplay(this).setCurrent(game); // Set visible
				new Thread(game).start(); // Start its thread
			}
		} catch (Exception x) {
			// If the screen cannot be built, the MIDlet ends rather than running without a
			// display.
			destroyApp(false);
			notifyDestroyed();
		}
	}

	public void quit() {
		destroyApp(false);
		notifyDestroyed();
	}

	public static long magicNumber = 0x12345678;
	static GameScreen game = null;

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		if (game != null) {
		}
	}
}
