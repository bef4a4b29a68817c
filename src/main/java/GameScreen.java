/*
 * Runs a side-scrolling shooter on a single full-screen canvas. The constructor loads images,
 * sprite sheets, stars, the menu backdrop level, saved settings, both menus and the tunes. Then
 * the game thread's run loop calls updateGame, repaints, and waits for paint to set frameDone
 * before sleeping out the rest of a 100 ms frame. Key callbacks move two shared state bytes,
 * gameState (0 menu, 1 playing, 2 game over, 3 mission complete, 4 ending) and screenState (0
 * normal, 1 paused, 2 loading, 3 help, 4 credits, 5 splash), and these decide what updateGame
 * computes and what paint draws. A fixed pool of 20 SteeringBody slots holds player shots, enemy
 * shots and pickups, and a six-byte record keeps the high score and the two switches.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Acts both as the canvas and as the Runnable of the game thread, so key and paint callbacks from
 * the system share fields such as frameDone, loading and the held-key flags with run().
 */
class GameScreen extends FullCanvas implements Runnable {
	/**
	 * Handshake with run(): run clears it before each repaint, every return path of paint sets it
	 * back to 1, and run spins until it sees 1.
	 */
	private byte frameDone = 1;
	private final GameMIDlet midlet;
	private byte running; // Main thread flag

	public Random random; // We keep a global random object for ease of access

	/**
	 * run stores the previous tick here first and then overwrites frameDelta with the time the
	 * frame took, which decides the sleep.
	 */
	static long lastTick; // Time of last tick
	static long frameDelta; // Time delta between 2 frames, measured in
	// milliseconds

	public int screenWidth = 128;
	public int screenHeight = 128;

	Font font;
	/**
	 * 1 only while loadLevel runs; key handlers return at once and paint skips level.render while
	 * it is set.
	 */
	private byte loading = 0;
	int tickCounter = 0;
	long elapsedTicks = 0;

	// Input
	public boolean upHeld = false;
	public boolean downHeld = false;
	public boolean leftHeld = false;
	public boolean rightHeld = false;

	TileMap level; // Our tile map
	byte levelIndex = 0;

	long frameCount = 0; // Frame counter, also used for animation
	/**
	 * 0 main menu, 1 playing, 2 game over, 3 mission completed, 4 final ending after the last
	 * level.
	 */
	byte gameState = 0;
	int score = 0;
	int highScore = 0;
	/**
	 * 0 normal, 1 paused, 2 loading, 3 help, 4 credits, 5 splash; it starts on the splash and
	 * updateGame moves on after 20 frames, about 2 seconds at the 100 ms frame cap.
	 */
	byte screenState = 5;
	/**
	 * Vertical offset of the credits text, set to screenHeight when help or credits opens so the
	 * text starts below the screen.
	 */
	int scrollY = 0;

	/**
	 * Thirty stars: the first 15 are drawn dim and scroll every other frame, the last 15 are
	 * bright and scroll every frame, which gives two depth layers.
	 */
	int starX[];
	int starY[];

	Image loadingImage; // Image for the loading screen
	Image pickupImage;
	SpriteSheet pickupSprite;
	Image shotImage; // Image for the shots
	SpriteSheet shotSprite;
	Image heartImage; // Image with heart as graphics
	Image titleImage;
	Image digitImage;
	SpriteSheet digitSprite;
	/**
	 * Stored as raw bytes 4 and 5 of the saved record, so 0 means off and any other value means
	 * on.
	 */
	byte soundOn;
	byte vibrationOn;

	// Menu related stuff
	MenuScreen mainMenu;
	MenuScreen pauseMenu;

	Player player;
	/**
	 * Each slot's active field marks its role: -1 free, 0 pickup, 1 player shot, 2 enemy shot.
	 */
	SteeringBody[] shots; // Object pool, so no new object is created
	// each time

	// Music & Sound
	Sound menuTune;
	Sound musicSound;

	// Tone data for the Nokia Sound API
	byte menuTuneData[] = { 0x02, 0x4A, 0x3A, 0x40,
			0x04, 0x00,
			0x5b, 0x18, (byte) 0x82, 0x6c, 0x21, 0x03, 0x50, 0x21,
			0x03, 0x50, 0x26, (byte) 0xc2, 0x10, 0x35, 0x03, 0x50,
			0x35, 0x04, (byte) 0x93, 0x61, 0x08, 0x11, (byte) 0x81, 0x08,
			0x13, (byte) 0x82, 0x0D, 0x30, (byte) 0xB3, 0x0C, 0x30, (byte) 0xC3,
			0x08, 0x40, (byte) 0xDC, 0x08, 0x40, (byte) 0xDC, 0x0C, 0x30,
			(byte) 0x84, 0x12, 0x4E, 0x04, (byte) 0xE0, 0x4E, 0x08, 0x30,
			(byte) 0xc2, 0x10, 0x49, 0x68, 0x16, (byte) 0x81, (byte) 0x88, 0x13,
			0x62, 0x0D, (byte) 0xb1, 0x24, 0x58, 0x00 };

	/**
	 * Like the other tone arrays, handed unchanged to the Sound constructor with type 1 and played
	 * once by playHitSound.
	 */
	byte hitSoundData[] = { 0x02, 0x4A, 0x3A, 0x40,
			0x04, 0x00,
			0x0D, 0x26, 0x52, (byte) 0x84, (byte) 0xA8, (byte) 0x83, (byte) 0x94, 0x37,
			0x40, 0x00

	};
	byte musicSoundData[] = { 0x02, 0x4A, 0x3A, 0x40,
			0x04, 0x00,
			0x15, 0x18, (byte) 0x82, 0x6C, 0x21, 0x02, (byte) 0xF5, 0x21, 0x43,
			0x55, 0x21, 0x44, (byte) 0x93, (byte) 0xA8, 0x00 };

	/*
	 *
	 * Game initialization. It loads graphics and sets up objects
	 */
	GameScreen(final GameMIDlet midlet) {
		this.midlet = midlet;
		// Must be nonzero before the MIDlet starts the thread, or run() would exit at once.
		running = 1;

		random = new Random();
		random.setSeed(System.currentTimeMillis());
		try {
			// The loading image comes first and is painted straight away; screenState is still 5,
			// so paint shows it on the white splash while the rest loads.
			loadingImage = Image.createImage("/ls.png");
			repaint();
			serviceRepaints();
			shotImage = Image.createImage("/s.png");
			shotSprite = new SpriteSheet(shotImage, "/s.dat");
			shotSprite.setClipRect(0, 0, screenWidth, screenHeight);
			pickupImage = Image.createImage("/p.png");
			pickupSprite = new SpriteSheet(pickupImage, "/p.dat");
			pickupSprite.setClipRect(0, 0, screenWidth, screenHeight);
			digitImage = Image.createImage("/n.png");
			digitSprite = new SpriteSheet(digitImage, "/n.dat");
			digitSprite.setClipRect(0, 0, screenWidth, screenHeight);
			titleImage = Image.createImage("/tt.png");
			heartImage = Image.createImage("/f_h.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Init objects
		player = new Player(this);
		// Every shot, enemy bullet and pickup reuses these 20 objects, so no allocation happens
		// during play.
		shots = new SteeringBody[20];
		for (int lcv = 0; lcv < 20; lcv++) {
			shots[lcv] = new SteeringBody(this);
		}
		// Init stars
		starX = new int[30];
		starY = new int[30];
		for (int lcv = 0; lcv < 30; lcv++) {
			// The remainder of nextInt lies in -127..127 for a width of 128, and abs folds it into
			// 0..127 on screen.
			starX[lcv] = Math.abs(random.nextInt() % screenWidth);
			starY[lcv] = Math.abs(random.nextInt() % screenHeight);
		}

		// Initialize the level
		level = new TileMap(this);
		levelIndex = 0;
		// With levelIndex 0 this loads the menu backdrop map; screenState is 5, so loadLevel
		// leaves the splash up.
		loadLevel();

		soundOn = 1;
		vibrationOn = 1;
		// Runs after the defaults are set so saved values override them, and before the menus are
		// built so the option labels match.
		loadRecords();

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		mainMenu = new MenuScreen(this);
		MenuItem rootNode = mainMenu.root;
		rootNode.label = "Main Menu";
		// The number is the code navigate(2) returns on select; keyPressed starts the game on 50,
		// shows help on 10 and credits on 11.
		rootNode.addChild(50, "Start Game");
		rootNode.addChild(1, "Options");
		rootNode.addChild(10, "Help");
		rootNode.addChild(11, "Credits");
		rootNode.addChild(1, "Quit");
		// Selection starts on Start Game.
		mainMenu.current = (MenuItem) rootNode.children.elementAt(0);

		// Child 1 is Options; its entries carry codes 100 and 110, which keyPressed toggles.
		MenuItem subNode = (MenuItem) rootNode.children.elementAt(1);
		if (soundOn == 0)
			subNode.addChild(100, "Sound:Off");
		else
			subNode.addChild(100, "Sound:On");

		if (vibrationOn == 0)
			subNode.addChild(110, "Vibration:Off");
		else
			subNode.addChild(110, "Vibration:On");
		subNode.addChild(-1, "menu");

		// Child 4 is Quit; its Yes entry returns code 2, which keyPressed turns into
		// midlet.quit().
		subNode = (MenuItem) rootNode.children.elementAt(4);
		subNode.addChild(2, "Yes");
		subNode.addChild(-1, "No");

		pauseMenu = new MenuScreen(this);
		rootNode = pauseMenu.root;
		rootNode.label = "Pause";
		rootNode.addChild(20, "continue");
		rootNode.addChild(21, "Menu");
		pauseMenu.current = (MenuItem) rootNode.children.elementAt(0);

		// If creating a Sound throws, that field and any after it stay null.
		try {
			menuTune = new Sound(menuTuneData, 1);
			hitSound = new Sound(hitSoundData, 1);
			musicSound = new Sound(musicSoundData, 1);
		} catch (Exception e) {
		}
		// The menu tune starts here and on return to the menu, and stops when a game starts or sound
		// is turned off.
		playMenuTune();
	}

	/*
	 *
	 * Looks up a free shot in the pool and returns it to caller.
	 */
	public SteeringBody findFreeShot() {
		// A linear scan returns the first slot whose active is -1, and null when all 20 are in
		// use.
		for (int lcv = 0; lcv < 20; lcv++) {
			if (shots[lcv].active == -1) {
				return shots[lcv];
			}
		}
		return null;
	}

	/*
	 * Loads a level into the tilemap
	 */
	public void loadLevel() {
		// Blocks until the loading text has been painted, frees the old map images, loads the map
		// named by levelIndex, and then advances levelIndex so that it names the next level.
		loading = 1;
		// Show the loading screen unless the splash screen is up
		if (screenState != 5)
			screenState = 2;
		repaint();
		serviceRepaints();

		level.releaseImages();

		// Index 0 is the menu backdrop and 1 to 9 are the numbered maps; any other index loads
		// nothing new.
		switch (levelIndex) {
		case 0:
			level.loadLevel("/b.m", 1, 1, (byte) 0);
			break;
		case 1:
			level.loadLevel("/1.m", 1, 1, (byte) 1);
			break;
		case 2:
			level.loadLevel("/2.m", 1, 1, (byte) 1);
			break;
		case 3:
			level.loadLevel("/3.m", 2, 1, (byte) 1);
			break;
		case 4:
			level.loadLevel("/4.m", 2, 4, (byte) 1);
			break;
		case 5:
			level.loadLevel("/5.m", 3, 3, (byte) 1);
			break;
		case 6:
			level.loadLevel("/6.m", 3, 3, (byte) 1);
			break;
		case 7:
			level.loadLevel("/7.m", 3, 3, (byte) 1);
			break;
		case 8:
			level.loadLevel("/8.m", 4, 4, (byte) 1);
			break;
		case 9:
			level.loadLevel("/9.m", 4, 4, (byte) 1);
			break;
		}

		// Just resets some variables in the map
		level.reset();

		// The menu backdrop stays still.
		if (levelIndex == 0)
			level.scrollSpeed = 0;

		// For example, startGame sets 1, "/1.m" loads, and levelIndex is left at 2; after level 9
		// it wraps to 0, which keyPressed reads as "last level done".
		levelIndex++;
		if (levelIndex > 9)
			levelIndex = 0;

		loading = 0;

		// Called from the pause menu with screenState 1, this also ends the pause, because the
		// loading screen replaced it.
		if (screenState != 5)
			screenState = 0;
	}

	/*
	 *
	 * Loads the high score and settings, if a record exists
	 */
	public void loadRecords() {
		// Reads only when exactly one record exists: bytes 0 to 3 hold the high score low byte
		// first, and bytes 4 and 5 hold the sound and vibration switches.
		try {
			RecordStore rs = RecordStore.openRecordStore("kR", true);
			if (rs.getNumRecords() == 1) {
				byte score[] = new byte[6];
				rs.getRecord(1, score, 0);
				for (int lcv = 0; lcv < 4; lcv++) {
					int col = score[lcv] & 0xff;
					// ORs each byte into place, e.g. bytes 0x10, 0x27, 0, 0 give 0x2710 = 10000;
					// this relies on highScore still being 0.
					highScore |= col << (lcv * 8);
				}
				soundOn = score[4];
				vibrationOn = score[5];
			}
			rs.closeRecordStore();
		} catch (Exception rex) {
			// Skip
		}
	}

	Sound hitSound;

	public void playHitSound() {
		if (soundOn == 0)
			return;
		hitSound.play(1);
	}

	public void playMenuTune() {
		if (soundOn == 0)
			return;
		menuTune.play(1);
	}

	public void stopMusic() {
		if (soundOn == 0)
			return;
		musicSound.stop();
	}

	/**
	 * Loads level 1 (leaving levelIndex at 2), clears the pool, stops the menu tune and restarts
	 * the player, then forces the normal screen.
	 */
	public void startGame() {
		levelIndex = 1;
		loadLevel();
		gameState = 1;
		score = 0;
		stopMenuTune();
		for (int lcv = 0; lcv < 20; lcv++) {
			shots[lcv].active = -1; // "remove", but we only want to "disable"
		}
		frameCount = 0; // Reset the frame counter
		player.restart();
		screenState = 0;
	}

	/**
	 * Respawns the player, restarts the current map and frees every pool slot so no stray shots
	 * remain.
	 */
	public void resetLevel() {
		player.respawn();
		level.restart();
		for (int lcv = 0; lcv < 20; lcv++) {
			shots[lcv].active = -1; // "remove", but we only want to "disable"
		}
	}

	/*
	 *
	 * Saves the highscore to Records Management System
	 */
	public void saveRecords() {
		// Raises highScore first, so the saved value is the best of the old record and this game.
		if (score > highScore)
			highScore = score;
		try {
			RecordStore rs = RecordStore.openRecordStore("kR", true);
			int rec = rs.getNumRecords();
			byte score[] = new byte[6];
			for (int lcv = 0; lcv < 4; lcv++) {
				// Same layout loadRecords reads: 10000 is written as 0x10, 0x27, 0, 0.
				score[lcv] = (byte) ((highScore >> (lcv * 8)) & 0xff);
			}
			score[4] = soundOn;
			score[5] = vibrationOn;
			// An empty store gets a new record; otherwise record 1 is overwritten, which keeps the
			// single-record form loadRecords expects.
			if (rec == 0)
				rs.addRecord(score, 0, score.length);
			else
				rs.setRecord(1, score, 0, score.length);
			rs.closeRecordStore();
		} catch (Exception rex) {
			// ignore any exception
		}
	}

	public void stopMenuTune() {
		menuTune.stop();
	}

	public void vibrate() {
		if (vibrationOn == 0)
			return;
		try {
			// Any exception from the vibration call is ignored.
			DeviceControl.startVibra(100, 150);
		} catch (Exception e) {
			// Ignore this
		}
	}

	/*
	 *
	 * This method is called automatically when one or more keys are pressed.
	 */
	public void keyPressed(int keyCode) {
		if (loading == 1)
			return; // Quick exit, while we're loading the level we can't do
		// anything
		switch (keyCode) {
		// Key 5 charges the burst timer during play and then falls through into the select case
		// below, because there is no break.
		case KEY_NUM5:
			if (gameState == 1) {
				player.burstTimer = 10;
			}
		case -7:
			// Only the -7 key pauses here; key 5 reaches the else branch, where nothing applies
			// during normal play.
			if (keyCode == -7 && gameState == 1 && screenState == 0) {
				screenState = 1;
			} else {
				if (gameState == 0) {
					int returnVal = mainMenu.navigate(2);
					// Menu codes act only on the normal screen; on help, credits or splash (states
					// 3 to 5), any select key returns to the menu.
					if (screenState == 0) {
						switch (returnVal) {
						case 2:
							stopMenuTune();
							midlet.quit();
							break;
						case 10:
							scrollY = screenHeight;
							screenState = 3;
							break;
						case 11:
							scrollY = screenHeight;
							screenState = 4;
							break;
						case 50:
							startGame();
							break;
						case 100: // Sound: Off
							// Flips the switch, relabels the selected entry, stops or restarts the
							// menu tune, and saves at once so the setting persists.
							if (soundOn == 0)
								soundOn = 1;
							else
								soundOn = 0;
							if (soundOn == 0)
								mainMenu.current.label = "Sound:Off";
							else
								mainMenu.current.label = "Sound:On";
							if (soundOn == 0)
								stopMenuTune();
							else
								playMenuTune();
							saveRecords();
							break;
						case 110:
							if (vibrationOn == 0)
								vibrationOn = 1;
							else
								vibrationOn = 0;
							if (vibrationOn == 0)
								mainMenu.current.label = "Vibration:Off";
							else
								mainMenu.current.label = "Vibration:On";
							vibrate();
							saveRecords();
							break;
						}
					} else if (screenState >= 3) {
						screenState = 0; // Skip help or credits
					}
				}

				// Pause menu: 20 resumes; 21 loads the backdrop, replays the menu tune, saves the
				// score and returns to the menu.
				if (screenState == 1) {
					int returnVal = pauseMenu.navigate(2);
					switch (returnVal) {
					case 20:
						screenState = 0;
						break;
					case 21: // Main Menu
						levelIndex = 0;
						loadLevel();
						playMenuTune();
						saveRecords();
						gameState = 0;
						break;
					}
				}
				// After game over or the ending, select returns to the menu; saveRecords runs
				// twice, which writes the same bytes.
				if (gameState == 2 || gameState == 4) {
					levelIndex = 0;
					loadLevel();
					saveRecords();
					playMenuTune();
					saveRecords();
					gameState = 0;
				}
				if (gameState == 3) {
					// levelIndex already names the next level, so 0 means the level just finished
					// was 9 and the ending is shown instead of loading.
					if (levelIndex == 0) {
						gameState = 4;
					} else {
						loadLevel();
						player.resetFighter();
						for (int lcv = 0; lcv < 20; lcv++) {
							shots[lcv].active = -1; // "remove", but we only want
							// to "disable"
						}

						gameState = 1;
					}
				}
			}
			break;
		case -6:
		case KEY_NUM7:
			// Pause the running game
			if (gameState == 1 && screenState == 0) {
				screenState = 1;
			}
			break;
		case -3:
		case KEY_NUM4:
			leftHeld = true;
			break;
		case -4:
		case KEY_NUM6:
			rightHeld = true;
			break;
		case -1:
		case KEY_NUM2:
			// Up and down move the menu or pause-menu selection (0 up, 1 down) and also set the
			// held flags.
			if (gameState == 0)
				mainMenu.navigate(0);
			if (screenState == 1)
				pauseMenu.navigate(0);
			upHeld = true;
			break;
		case -2:
		case KEY_NUM8:
			if (gameState == 0)
				mainMenu.navigate(1);
			if (screenState == 1)
				pauseMenu.navigate(1);
			downHeld = true;
			break;
		}
	}

	/*
	 *
	 * This method is called automatically when one or more keys are released.
	 */
	public void keyReleased(int keyCode) {
		if (loading == 1)
			return;
		switch (keyCode) {
		case -3:
		case KEY_NUM4:
			leftHeld = false;
			break;
		case -4:
		case KEY_NUM6:
			rightHeld = false;
			break;
		case -1:
		case KEY_NUM2:
			upHeld = false;
			break;
		case -2:
		case KEY_NUM8:
			downHeld = false;
			break;
		}
	}

	/*
	 *
	 * Main rendering pipeline
	 */
	public void paint(Graphics g) {
		// Order matters: splash, loading and help/credits each return early, so later layers are
		// drawn only on game and menu screens.
		if (screenState == 5) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(loadingImage, screenWidth >> 1, screenHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
			frameDone = 1;
			return;
		}
		g.setFont(font);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Display loading message
		if (screenState == 2) {
			g.setColor(0xffffff);
			g.drawString("Loading..", screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.TOP);
			frameDone = 1;
			return;
		}
		// The first 15 stars use dim gray and the colour switches at index 15 to the bright layer.
		g.setColor(105, 105, 105);
		for (int lcv = 0; lcv < 30; lcv++) {
			if (lcv == 15)
				g.setColor(245, 245, 245);
			g.drawLine(starX[lcv], starY[lcv], starX[lcv] + 1, starY[lcv]);
		}

		if (screenState == 3) {
			g.drawImage(titleImage, 64, 5, Graphics.HCENTER | Graphics.TOP);
			g.setColor(255, 255, 0);
			g.drawString("Help", screenWidth >> 1, 34, Graphics.HCENTER
					| Graphics.TOP);
			g.setColor(255, 255, 255);
			g.drawString("4 Way Button / 2,4,6,8:", screenWidth >> 1, 50,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString("Spaceship Movement", screenWidth >> 1, 62,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString("Button '5':", screenWidth >> 1, 76, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("Beamshot", screenWidth >> 1, 88, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("Button '7':", screenWidth >> 1, 102, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("Pause on/off", screenWidth >> 1, 112,
					Graphics.HCENTER | Graphics.TOP);
			drawSoftKey(g, 0);
			frameDone = 1;
			return;
		}

		if (screenState == 4) {
			drawCredits(g);
			drawSoftKey(g, 0);
			frameDone = 1;
			return;
		}

		// Sprites
		if (gameState == 1 || gameState == 3) {
			for (int lcv = 0; lcv < 20; lcv++) {
				// Ignore if not active
				if (shots[lcv].active == -1)
					continue;
				// Pickups use steerMode 10 to 13, and subtracting 10 gives frames 0 to 3.
				if (shots[lcv].active == 0) {
					// Pickups (active 0) use steerMode 10 to 13, so subtracting 10 picks pickup
					// frames 0 to 3.
					pickupSprite.drawFrame(g,
							(byte) (shots[lcv].steerMode - 10),
							shots[lcv].posX >> 16, shots[lcv].posY >> 16,
							true);
				} else if (shots[lcv].steerMode == 5) {
					shotSprite.drawFrame(g, (byte) 10,
							shots[lcv].posX >> 16, shots[lcv].posY >> 16,
							true);
				} else if (shots[lcv].steerMode == 8) {
					// frameCount parity alternates frames 5 and 6 every frame; modes 2 and 3
					// animate the same way.
					shotSprite.drawFrame(g, (byte) (5 + frameCount % 2),
							shots[lcv].posX >> 16, shots[lcv].posY >> 16,
							true);
				} else if (shots[lcv].steerMode == 2) {
					shotSprite.drawFrame(g, (byte) (3 + frameCount % 2),
							shots[lcv].posX >> 16, shots[lcv].posY >> 16,
							true);
				} else if (shots[lcv].steerMode == 3) {
					// Mode 3 draws three copies 9 pixels apart, matching the 27-pixel-wide hit box
					// used in updateGame.
					shotSprite.drawFrame(g, (byte) (8 + frameCount % 2),
							(shots[lcv].posX >> 16) - 9,
							shots[lcv].posY >> 16, true); // Ships are wide
					shotSprite
							.drawFrame(g, (byte) (8 + frameCount % 2),
									shots[lcv].posX >> 16,
									shots[lcv].posY >> 16, true);
					shotSprite.drawFrame(g, (byte) (8 + frameCount % 2),
							(shots[lcv].posX >> 16) + 9,
							shots[lcv].posY >> 16, true);

				} else if (shots[lcv].active == 1) { // Display the player's
					// bullet frame
					shotSprite.drawFrame(g, player.bulletFrame,
							shots[lcv].posX >> 16, shots[lcv].posY >> 16,
							true);

				} else {
					shotSprite.drawFrame(g, (byte) 7, shots[lcv].posX >> 16,
							shots[lcv].posY >> 16, true);

				}
			}
			// Player is last: should be at top of the pile
			player.draw(g);
		}

		// The level is drawn over the sprites and skipped while a map is half loaded.
		if (loading == 0)
			level.render(g);

		if (gameState == 0) {
			mainMenu.renderMenu(g);
			g.drawImage(titleImage, 64, 12, Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(50, 50, 50);
			g.fillRect(43, 119, 43, 8);
			String highScoreStr = Integer.toString(highScore);
			// Pads to six digits, e.g. 420 becomes "000420"; each character minus '0' is the digit
			// frame, and longer scores are drawn unpadded.
			int diff = 6 - highScoreStr.length();
			for (int lcv = 0; lcv < diff; lcv++)
				highScoreStr = "0" + highScoreStr;
			for (int lcv = 0; lcv < highScoreStr.length(); lcv++) {
				digitSprite.drawFrame(g,
						(byte) (highScoreStr.charAt(lcv) - '0'),
						44 + lcv * 7, screenHeight - 8, false);
			}
		}
		if (gameState == 1) {
			g.setClip(0, 0, screenWidth, screenHeight);
			// Ten one-pixel rows form a gradient from gray 50 at the bottom row up to 158 at the
			// top row.
			for (int lcv = 0; lcv < 10; lcv++) {
				g.setColor(50 + lcv * 12, 50 + lcv * 12, 50 + lcv * 12);
				g.drawLine(0, screenHeight - lcv - 1, screenWidth,
						screenHeight - lcv - 1);
			}
			String scoreStr = Integer.toString(score);
			int diff = 6 - scoreStr.length();

			for (int lcv = 0; lcv < diff; lcv++)
				scoreStr = "0" + scoreStr;
			for (int lcv = 0; lcv < scoreStr.length(); lcv++) {
				digitSprite.drawFrame(g,
						(byte) (scoreStr.charAt(lcv) - '0'), 2
								+ lcv * 7, screenHeight - 8, false);
			}

			g.setColor(0x000000);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(heartImage, screenWidth - 24, screenHeight - 8, 0);
			// The lives count is used directly as a digit frame, so it must stay within 0 to 9 to
			// draw a single digit.
			digitSprite.drawFrame(g, player.lives, screenWidth - 8,
					screenHeight - 8, false);

			// Player gauges
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(100, 220, 100);
			// Each health unit is a 3-pixel block every 4 pixels inside the 32-pixel frame; health
			// 8 fills x 65 to 95.
			for (int lcv = 0; lcv < player.health; lcv++) {
				g.fillRect(65 + lcv * 4, 120, 3, 2);
			}
			g.setColor(150, 250, 150);

			g.drawRect(64, 119, 32, 3);

			if (player.burstTimer > 0) {
				g.setColor(255, 150, 150);
				// The bar grows as burstTimer counts down from 10: a timer of 4 draws 18 pixels,
				// and 10 draws none.
				g.fillRect(65, 123, (10 - player.burstTimer) * 3, 2);
			}
			g.setColor(150, 250, 150);
			g.drawRect(64, 122, 32, 3);

		}
		g.setColor(0xffffff);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (gameState == 2) {
			g.drawString("Game Over!", screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.TOP);
		}
		if (gameState == 3) {
			// Blinks by drawing the message only on even frames.
			if (frameCount % 2 == 0) {
				g.drawString("Mission completed!", screenWidth >> 1,
						screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
			}
		}
		if (gameState == 4) {
			g.drawString("Mankind is", screenWidth >> 1, 58, Graphics.HCENTER
					| Graphics.TOP);
			g.drawString("saved, for now...", screenWidth >> 1, 70,
					Graphics.HCENTER | Graphics.TOP);
		}

		if (screenState == 1) { // Paused
			pauseMenu.renderMenu(g);
		}
		// The OK soft key shows on every screen except active, unpaused play.
		if (gameState != 1 || screenState == 1) {
			drawSoftKey(g, 0);
		}
		frameDone = 1;
	}

	public void drawCredits(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int lcv = 0; lcv < 17; lcv++) {
			String graphIndicator = GameData.creditLines[lcv][0];
			if (graphIndicator == "1")
				g.setColor(0xffff00);
			if (graphIndicator == "2")
				g.setColor(200, 200, 200);
			if (graphIndicator == "3")
				g.setColor(230, 230, 230);
			g.drawString(GameData.creditLines[lcv][1], screenWidth >> 1, lcv
					* 12 + scrollY, Graphics.HCENTER | Graphics.TOP);
		}
		// Scrolls one pixel per paint, and wraps once all 17 lines (204 pixels) have passed the
		// top.
		scrollY--;
		if (scrollY < -204)
			scrollY = screenHeight;
	}

	/**
	 * Draws an 18 by 12 box in the bottom-right corner; offset raises it.
	 */
	public void drawSoftKey(Graphics g, int offset) {
		g.setColor(50, 50, 140);
		g.fillRect(screenWidth - 18, screenHeight - 12 - offset, 18, 12);
		g.setColor(200, 200, 200);
		g.drawString("OK", -1 + screenWidth - 15, screenHeight - 10
				- offset, Graphics.TOP | Graphics.LEFT);
	}

	/*
	 *
	 * This method is called when the thread for this object is started.
	 */
	public final void run() {
		// Each pass updates (unless paused), repaints synchronously, waits for paint, then sleeps
		// to cap the rate.
		while (running != 0) {
			frameDelta = lastTick;
			lastTick = System.currentTimeMillis();

			frameDone = 0;
			if (screenState != 1)
				updateGame(); // Do game calculations only if not paused
			repaint();
			serviceRepaints();

			// Busy-waits with yield until a paint call has set frameDone, so the next update never
			// overtakes an unfinished frame.
			while (frameDone == 0)
				Thread.yield(); // Frame delay
			try {
				frameDelta = System.currentTimeMillis() - lastTick;
				// Caps the loop at about 10 frames per second by sleeping the rest of 100 ms. For
				// example, a 30 ms frame sleeps 70 ms. A frame of 100 ms or more does not sleep.
				if (frameDelta >= 0 && frameDelta < 100)
					Thread.sleep(100 - frameDelta);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only when running becomes 0, and then ends the MIDlet.
		midlet.notifyDestroyed();
		midlet.destroyApp(true);
	}

	/*
	 *
	 * This method is called just prior to the Canvas being made visible. A
	 * running game is paused.
	 */
	protected void showNotify() {
		// Returning to the screen during play opens the pause menu instead of resuming straight
		// into action.
		if (gameState == 1 && screenState == 0)
			screenState = 1;
	}

	/*
	 * MAIN GAME LOOP. All calculations for a game frame is located here
	 */
	public void updateGame() {
		// frameCount drives the splash timeout, the backlight refresh every 100 frames and all the
		// two-frame animations.
		frameCount++;

		if (screenState == 5 && frameCount > 20)
			screenState = 0;

		if (frameCount % 100 == 0) {
			DeviceControl.setLights(0, 100);
		}

		if (gameState == 1 || gameState == 3) {
			// Player logic etc
			if (loading == 0 && screenState == 0)
				level.update();
			if (loading == 0 && gameState == 1) {
				// In player state 2, touching terrain in the ship's box sets state 3, firing
				// damages a 10 by 10 area ahead of the ship, and ramming a ship costs 2 health
				// unless the shield timer is running.
				if (player.state == 2) { // Normal state
					if (level.hitTestRect(
							player.posX + GameData.shotOriginX, player.posY
									+ GameData.shotOriginY,
							GameData.shotOriginX - 4,
							GameData.shotOriginY - 2) == true)
						player.state = 3;

					// if firing
					if (player.weaponType != -1) {
						level.hitAndDamage(
								player.posX + GameData.shotOriginX, player.posY,
								10, 10, (byte) 100);
					}

					// Collision with ship
					if (level.hitAndDamage(player.posX, player.posY,
							GameData.fighterHalfWidth,
							GameData.fighterHalfHeight, (byte) 100) >= 1) {
						if (player.shieldTimer <= 0) {
							player.health -= 2;
							vibrate();
						}
					}

				}

			}

			// Loop through shots and check their collisions
			if (loading == 0 && gameState == 1) {
				for (int lcv = 0; lcv < 20; lcv++) {
					// Check if the shot is active
					if (shots[lcv].active == -1)
						continue;

					// Player shots hit wide areas by mode: mode 3 uses a 27 by 4 box and mode 5 a
					// 13 by 7 box, while others test one point; a nonzero result is a hit worth 10
					// points.
					if (shots[lcv].active == 1) // Shot fired by the player
					{
						// Check if hit moving entities
						byte result = 0;
						int width = 0;
						if (shots[lcv].steerMode == 3) { // Large width
							result = level.hitAndDamage(
									(shots[lcv].posX >> 16) - 14,
									(shots[lcv].posY >> 16) - 2, 27, 4,
									shots[lcv].damage);
						} else if (shots[lcv].steerMode == 5) {
							result = level
									.hitAndDamage(
											(shots[lcv].posX >> 16) - 6,
											(shots[lcv].posY >> 16) - 3, 13,
											7, shots[lcv].damage);
						} else
							result = level.damageAtPoint(shots[lcv].posX >> 16,
									shots[lcv].posY >> 16, shots[lcv].damage);

						if (result != 0) {
							// A mode-5 shot passes through and survives hits, and is freed only
							// when the result is 3.
							if (shots[lcv].steerMode != 5 || result == 3)
								shots[lcv].active = -1;
							score += 10;
						}
						// Destroyed, maybe throw a pickup
						if (result == 2) {
							// Since nextInt may be negative, the remainder lies in -11..11 and
							// equals 0 about once in 12 kills; the same slot becomes a pickup of
							// type 10 + frameCount % 4 that drifts left one pixel per frame
							// (-65536 in 16.16 fixed point).
							if ((random.nextInt() % 12) == 0) {
								shots[lcv].active = 0;
								shots[lcv].steerMode = (byte) (10 + frameCount % 4);
								shots[lcv].damage = 0;
								shots[lcv].velX = -65536;
								shots[lcv].velY = 0;
								// Deactivate if weapons not possible to get
								if (shots[lcv].steerMode == 13) {
									byte weaponType = player.weaponType;
									if (weaponType == 5)
										weaponType = 2;
									// Caps weapon pickups per level: type 5 counts as 2, and the
									// cap is (levelIndex - 1) % 3; playing level 1 leaves
									// levelIndex at 2, so the cap is 1 and a player already on
									// type 1 gets no weapon pickup.
									if (weaponType >= ((levelIndex - 1) % 3)) {
										shots[lcv].active = -1;
									}
								}
							}

							// Sound and vibration follow every kill, whether or not a pickup
							// drops.
							playHitSound();
							vibrate();
						}
					}

					if (shots[lcv].active != -1) {

						// if not an enemy shot, check hitting terrain
						if (shots[lcv].active != 2) {
							if (level.hitTestPoint(shots[lcv].posX >> 16,
									shots[lcv].posY >> 16) == true) {
								shots[lcv].active = -1;
							}
						}

						if (shots[lcv].active != -1) {
							// Check if hit by player weapon

							if (player.state == 2
									&& player.weaponType != -1
									&& shots[lcv].active == 2)
								if (Collision.overlapsSprite(
										shots[lcv].posX >> 16,
										shots[lcv].posY >> 16, player.posX
												+ GameData.shotOriginX + 5,
										player.posY + GameData.shotOriginY, 5,
										5)) {
									shots[lcv].active = -1;
								}

							// Check pickups and enemy shots against the player
							if (shots[lcv].active != -1) {

								if (shots[lcv].active == 0
										&& Collision
												.overlapsBoxes(
														shots[lcv].posX >> 16,
														shots[lcv].posY >> 16,
														3,
														3,
														player.posX
																+ GameData.shotOriginX,
														player.posY
																+ GameData.shotOriginY,
														GameData.shotOriginX,
														GameData.shotOriginY))

								{
									// Bullet pickups raise bulletFrame by one up to 2, and
									// bulletFrame is used directly as the shot frame in paint.
									if (shots[lcv].steerMode == 10
											&& player.bulletFrame < 2) { // Level
										// up
										// bullets
										player.bulletFrame++;
									}
									if (shots[lcv].steerMode == 11) {
										player.powerLevel++;
									}
									if (shots[lcv].steerMode == 12) { // Shield
										player.shieldActive++;
										// The shield lasts 50 frames plus 5 per power level, e.g.
										// 60 frames at power 2.
										player.shieldTimer = (byte) (50 + player.powerLevel * 5);

									}
									if (shots[lcv].steerMode == 13) {
										// The checks run from highest to lowest so that each
										// pickup raises the weapon only one step along -1, 0, 1,
										// 5; in the other order, -1 would jump straight to 5.
										if (player.weaponType == 1)
											player.weaponType = 5; // Level up
										// weapons
										if (player.weaponType == 0)
											player.weaponType = 1;// Level up
										// weapons
										if (player.weaponType == -1)
											player.weaponType = 0;
										// Level up
										// weapons
									}
									shots[lcv].active = -1;
								}
								// An enemy shot that reaches an unshielded player in state 2 is
								// freed and costs 2 health.
								if (shots[lcv].active != -1) {
									// Check if hit player
									if (player.state == 2
											&& player.shieldTimer <= 0
											&& shots[lcv].active == 2)
										if (Collision
												.overlapsSprite(
														shots[lcv].posX >> 16,
														shots[lcv].posY >> 16,
														player.posX
																+ GameData.shotOriginX,
														player.posY
																+ GameData.shotOriginY,
														GameData.shotOriginX,
														GameData.shotOriginY))

										{
											shots[lcv].active = -1;
											player.health -= 2;
											vibrate();
										}

								}
							}

						}
					}
				}
			}
			// Do steering logic on the shots
			level.focusNearestSprite();
			// Every slot, free or not, steers toward the shared Enemy target after the level has
			// updated it.
			for (int lcv = 0; lcv < 20; lcv++) {
				shots[lcv].steerToward(Enemy.targetX, Enemy.targetY);
			}
			player.update();
		}

		// The back layer moves one pixel every other frame and the front layer every frame; a star
		// leaving the left edge re-enters at the right on a new random row.
		for (int lcv = 0; lcv < 30; lcv++) {
			if (lcv >= 15) {
				starX[lcv]--;
			} else if (frameCount % 2 == 0) {
				starX[lcv]--;
			}
			if (starX[lcv] < 0) {
				starX[lcv] = screenWidth;
				starY[lcv] = Math.abs(random.nextInt() % screenHeight);
			}
		}

		// Game over is set only during play, once the lives counter reaches 0.
		if (gameState == 1 && player.lives == 0) {
			gameState = 2;
		}

	}
}
