import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tiles must be stored in ascending x: every tile loop starts at firstVisible and stops at the
 * first tile past 128 pixels.
 */
public class TileMap
{
	/**
	 * Top three bits of a tile's flags; all include 0x80, the trigger bit. Masked flags are cast
	 * to byte first, since 0xC0 as an int is not -64.
	 */
	static final byte TYPE_ENEMY = -64; // 1100 0000
	static final byte TYPE_SPAWNER = -128; // 1000 0000
	static final byte TYPE_CHECKPOINT = -96; // 1010 0000

	public GameScreen game;

	// game data
	Image[] enemyImages;
	Image bossImage;
	Image tileImage;
	char[] xPositions;
	byte[] yPositions;
	byte[] frames;
	byte[] flags;
	byte[] triggered;
	SpriteSheet[] enemySheets;
	SpriteSheet tileSheet;
	SpriteSheet bossSheet;
	// level data
	static byte mapVersion;
	static int rowCount;
	static int startX; // restart scroll position
	static int startY; // restart player y in pixels
	static int tileCount;
	static int levelId;
	static int firstVisible;
	static int checkpointX; // pending restart scroll position
	static int checkpointY; // pending restart player y in pixels
	static byte checkpointPending;
	// level state
	static int scrollX;
	static int scrollSpeed;
	// scratch
	static int screenX;
	static int screenY;
	static byte halfWidth;
	static byte halfHeight;
	
	public Vector sprites; // the enemies on this level
	public Vector spawners;
	public Vector removeList; // pending items to remove from iterating list

	public TileMap(GameScreen aGame)
	{
		this.game = aGame;
		this.levelId = -1;
		this.sprites = new Vector(15, 4);
		this.spawners = new Vector(5, 2);
		this.removeList = new Vector(4, 2);
	}

	/**
	 * Skips tiles whose right edge is left of the screen. Example: x 5 is pixel 40; with scrollX
	 * 50 and width 8 its right edge is -2, so it is skipped.
	 */
	private final void advanceStartColumn()
	{
		for (int i = firstVisible; i < tileCount; i++)
		{
			screenX = ((xPositions[i] << 3) - scrollX);
			if(screenX + tileSheet.frameData[(frames[i] << 2) + 2] < 0)
			{
				++firstVisible;
			}
			else break;
		}
	}

	// picks the sprite centre nearest the player as the steering target
	public void focusNearestSprite()
	{
		// default target: right edge, mid height
		Enemy.targetX = this.game.screenWidth;
		Enemy.targetY = this.game.screenHeight >> 1;
		if(this.game.gameState != 1) return;
		int aNearest, aCenterX, aCenterY, aDst;
		// Squared distance, so sprites over about 316 pixels away are never picked and the default
		// target stands.
		aNearest = 100000;
		Enemy aSprite;
		Enumeration aItem;
		aItem = sprites.elements();
		while (aItem.hasMoreElements())
		{
			aSprite = (Enemy) aItem.nextElement();
			// Centre uses frame 0's size, not the current animation frame.
			aCenterX = aSprite.x + (aSprite.spriteSheet.frameData[2]>>1);
			aCenterY = aSprite.y + (aSprite.spriteSheet.frameData[3]>>1);
			// get dist
			aDst = (aCenterX - this.game.player.posX) * (aCenterX - this.game.player.posX)
					+ (aCenterY - this.game.player.posY) * (aCenterY - this.game.player.posY);
			if(aDst < aNearest)
			{
				aNearest = aDst;
				Enemy.targetX = aCenterX;
				Enemy.targetY = aCenterY; 
			}
		}
	}

	/**
	 * Little-endian: bytes 0x10 0x02 0 0 give 528. -1 only on an IOException.
	 */
	public int readInt(DataInputStream dataInputStream)
	{
		int aInt = 0;
		try
		{
			aInt = dataInputStream.read();
			aInt |= dataInputStream.read()<<8;
			aInt |= dataInputStream.read()<<16;
			aInt |= dataInputStream.read()<<24;
		}
		catch (IOException ex)
		{
			aInt = -1;
			ex.printStackTrace();
		}
		return aInt;
	}

	/**
	 * Unsigned 16-bit little-endian; 0xFFFF on an IOException.
	 */
	public char readChar(DataInputStream dataInputStream)
	{
		char aChar = 0;
		try
		{
			aChar |= dataInputStream.read();
			aChar |= dataInputStream.read()<<8;
		}
		catch (IOException ex)
		{
			aChar = 0xFFFF;
			ex.printStackTrace();
		}
		return aChar;
	}

	public void loadLevel(String aFileName, int aLevelId, int aBossId, byte aLoadSprites)
	{
		System.gc();
		// map format: version byte, tile count (int32 LE), row count (int32 LE),
		// then per tile: x (char LE), y, frame, flags

		DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(
				aFileName));
		firstVisible = 0;
		levelId = aLevelId;

		// Old images are dropped before new ones load so both sets are never held at once.
		this.releaseImages();

		try
		{
			tileImage = Image.createImage("/" + aLevelId + "/t.png");
			tileSheet = new SpriteSheet(tileImage, "/" + aLevelId + "/t.dat");
			tileSheet.setClipRect(0, 0, this.game.screenWidth, this.game.screenHeight);
			if (aLoadSprites == 1)
			{
				bossImage = Image.createImage("/b" + aBossId+ ".png");
				bossSheet = new SpriteSheet(bossImage, "/b" + aBossId + ".d");
				bossSheet.setClipRect(0, 0, this.game.screenWidth, this.game.screenHeight);
				enemyImages = new Image[6];
				enemySheets = new SpriteSheet[6];
				for (int i = 0; i < 6; i++)
				{
					enemyImages[i] = Image.createImage("/" + aLevelId + "/" + (i + 1) + ".png");
					enemySheets[i] = new SpriteSheet(enemyImages[i], "/" + aLevelId + "/" + (i + 1) + ".d");
					enemySheets[i].setClipRect(0, 0, this.game.screenWidth, this.game.screenHeight);
				}
			}			
			mapVersion = (byte) dataInputStream.read();
			tileCount = readInt(dataInputStream);
			rowCount = readInt(dataInputStream);
			xPositions = new char[tileCount];
			yPositions = new byte[tileCount];
			frames = new byte[tileCount];
			flags = new byte[tileCount];
			triggered = new byte[tileCount];
			for (int i = 0; i < tileCount; i++)
			{
				xPositions[i] = readChar(dataInputStream);
				yPositions[i] = (byte) dataInputStream.read();
				frames[i] = (byte) dataInputStream.read();
				flags[i] = (byte) dataInputStream.read();
				triggered[i] = 0;
			}
			dataInputStream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		// initialise level & status
		this.reset();
		dataInputStream = null;
		System.gc();
	}

	public void releaseImages()
	{
		for (int i = 0; i < 6; i++)
		{
			if (enemyImages != null)
			{
				enemyImages[i] = null;
				System.gc();
				Thread.yield();
			}
		}
		tileImage = null;
		enemyImages = null;
		bossImage = null;
		System.gc();
		Thread.yield();
		// arrays
		xPositions = null;
		yPositions = null;
		frames = null;
		flags = null;
		triggered = null;
		bossSheet = null;
		enemySheets = null;
		tileSheet = null;
		System.gc();
		Thread.yield();
	}

	// render level tiles and sprites
	public final void render(Graphics graphics)
	{
		for (int i = firstVisible; i < tileCount; i++)
		{
			if((flags[i] & 0x80) != 0x80) // trigger tiles are not drawn
			{
				screenX = ((xPositions[i] << 3) - scrollX);
				if(screenX > 128) break;
				screenY = (yPositions[i] << 3);
				tileSheet.drawFrame(graphics, frames[i], screenX, screenY, false);
			}
		}
		
		Enemy aSprite;
		Enumeration aItem;
		aItem = sprites.elements();
		while (aItem.hasMoreElements())
		{
			aSprite = (Enemy) aItem.nextElement();
			aSprite.render(graphics);
		}
	}
	
	/**
	 * Tile boxes go to overlapRect as centre plus half extents; the caller's four values are
	 * forwarded unchanged.
	 */
	public final boolean hitTestRect(int aLeft, int aTop, int aWidth, int aHeight)
	{
		for (int i = firstVisible; i < tileCount; i++)
		{
			if((this.flags[i] & 0x80) == 0x80) continue;
			screenX = (xPositions[i] << 3) - scrollX;
			if(screenX > 128) return false;
			screenY = yPositions[i] << 3;
			// Frame sizes are 0 to 255, so halves fit a byte.
			halfWidth = (byte)(tileSheet.frameData[(frames[i] << 2) + 2] >> 1);
			halfHeight = (byte)(tileSheet.frameData[(frames[i] << 2) + 3] >> 1);
			
			if(Collision.overlapRect(aLeft, aTop, aWidth, aHeight,
					screenX + halfWidth, screenY + halfHeight, halfWidth, halfHeight)) return true;
		}
		return false;
	}

	public final boolean hitTestPoint(int aPosX, int aPosY)
	{
		for (int i = firstVisible; i < tileCount; i++)
		{
			if((this.flags[i] & 0x80) == 0x80) continue;
			screenX = (xPositions[i] << 3) - scrollX;
			if(screenX > 128) return false;
			screenY = yPositions[i] << 3;
			halfWidth = (byte)(tileSheet.frameData[(frames[i] << 2) + 2] >> 1);
			halfHeight = (byte)(tileSheet.frameData[(frames[i] << 2) + 3] >> 1);
			
			if(Collision.containsPoint(aPosX, aPosY,
					screenX + halfWidth, screenY + halfHeight, halfWidth, halfHeight)) return true;
		}
		return false;
	}

	/**
	 * Damages only the first live sprite the box touches; sprites at health 0 are exploding or
	 * gone and are skipped.
	 */
	public final byte hitAndDamage(int aLeft, int aTop, int aWidth, int aHeight, byte aDamage)
	{
		Enumeration aItem2;
		Enemy aSprite;
		aItem2 = sprites.elements();
		while (aItem2.hasMoreElements())
		{
			aSprite = (Enemy) aItem2.nextElement();
			if (aSprite.health <= 0) continue;
			// hits above 50 damage skip the boss
			if(aSprite.isBoss && aDamage > 50) continue;
			if (aSprite.collidesRect(aLeft, aTop, aWidth, aHeight))
			{
				aSprite.health -= aDamage;
				if(aSprite.health < 0)
				{
					aSprite.health = 0;
				}
				if(aSprite.health == 0)
				{
					if(aSprite.isBoss) return 3; // boss kill
					return 2; // sprite kill
				}
				return 1; // hit only
			}
		}
		return 0; // no hits
	}
	
	/**
	 * As hitAndDamage, but tests a point with no boss damage limit.
	 */
	public final byte damageAtPoint(int aPosX, int aPosY, byte aDamage)
	{
		Enumeration aItem2;
		Enemy aSprite;
		aItem2 = sprites.elements();
		while (aItem2.hasMoreElements())
		{
			aSprite = (Enemy) aItem2.nextElement();
			if (aSprite.health <= 0) continue;
			if (aSprite.collidesPoint(aPosX, aPosY))
			{
				aSprite.health -= aDamage;
				if(aSprite.health < 0)
				{
					aSprite.health = 0;
				}
				if(aSprite.health == 0)
				{
					if(aSprite.isBoss) return 3; // boss kill
					return 2; // sprite kill
				}
				return 1; // hit only
			}
		}
		return 0; // no hits
	}

	/**
	 * Full level start: scroll 0 and every trigger re-armed, unlike restart().
	 */
	public void reset()
	{
		// per-level data initial values
		startX = 10;
		checkpointX = startX;
		startY = 64; 
		checkpointY = startY;
		// per-level state initial values
		checkpointPending = 1;
		TileMap.scrollX = 0;
		TileMap.scrollSpeed = 2;
		firstVisible = 0;
		// do start pos
		this.advanceStartColumn();
		// player pos to start col
		this.game.player.posX = 10;
		this.game.player.posY = TileMap.startY;
		// re-enable the triggered tiles
		for (int i = 0; i < tileCount; i++)
		{
			triggered[i] = 0;
		}
		// remove instantiated enemies
		sprites.removeAllElements();
		spawners.removeAllElements();
 	}

	// respawn player after a death
	// all enemies/spawners deleted and triggered state reset for the remaining map
	public final void restart()
	{
		// per-level state define initial values
		this.checkpointX = this.startX;
		this.checkpointY = this.startY;
		// per-level state current values
		this.checkpointPending = 1;
		// Resumes at the last committed checkpoint's scroll position, in pixels.
		TileMap.scrollX = this.startX;
		TileMap.scrollSpeed = 2;
		// player initial values
		this.game.player.posX = 10;
		this.game.player.posY = TileMap.startY; 
		// do start pos
		TileMap.firstVisible = 0;
		this.advanceStartColumn();
		// re-enable the triggered tiles right of the scroll position
		for (int i = TileMap.firstVisible; i < TileMap.tileCount; i++) 
		{
			screenX = (xPositions[i] << 3) - scrollX;
			// Same as screenX > 0: triggers at or left of the restart scroll stay spent, so that
			// checkpoint does not fire again.
			if(screenX + 128 > 128)
			{
				triggered[i] = 0;
			}
		}
		// remove all instantiated enemies & spawners
		this.sprites.removeAllElements();
		this.spawners.removeAllElements();
	}

	// update level and sprites
	public final void update()
	{
		// scroll the level
		TileMap.scrollX += TileMap.scrollSpeed;
		// update drawing start col
		advanceStartColumn();
		// check for new checkpoint start position of level
		if(TileMap.checkpointPending == 0)
		{
			// Commits only once the scroll passes the checkpoint; dying before that restarts from
			// the previous one.
			if(TileMap.scrollX > TileMap.checkpointX)
			{
				TileMap.startX = TileMap.checkpointX;
				TileMap.startY = TileMap.checkpointY;
				TileMap.checkpointPending = 1;
			}
		}
		
		for (int i = TileMap.firstVisible; i < tileCount; i++)
		{
			// Each trigger fires once, when its left edge comes within 128 pixels; reset or
			// restart re-arms it.
			if (triggered[i] == 1)
			{
				continue;
			}
			screenX = (xPositions[i] << 3) - TileMap.scrollX;
			if (screenX > 128)
			{
				break;
			} // past screen
			// trigger tiles: bits 0xE0 give the type, the low bits its value
			if((this.flags[i] & 0x80) == 0x80)
			{
				if((byte)(flags[i] & 0xE0) == TYPE_CHECKPOINT)
				{
					TileMap.checkpointPending = 0;
					TileMap.checkpointX = xPositions[i]<<3;
					TileMap.checkpointY = yPositions[i]<<3;
				}
				if((byte)(flags[i] & 0xE0) == TYPE_SPAWNER)
				{
					screenY = (yPositions[i] << 3);
					System.gc();
					Spawner spr = new Spawner(this.game);
					// The low five bits pick a GameData.frameTable row; columns 0 and 1 give count
					// and spawn interval.
					spr.spawnType = (byte)(this.flags[i] & 0x1F);
					spr.spawnCount = GameData.frameTable[spr.spawnType][0];
					spr.spawnInterval = GameData.frameTable[spr.spawnType][1];
					spr.spawnX = screenX;
					spr.spawnY = screenY;
					spawners.addElement(spr);
				}
				// enemy tile: low bit set spawns the boss, otherwise scrolling stops
				if((byte)(flags[i] & 0xE0) == TYPE_ENEMY)
				{
					screenY = (yPositions[i] << 3);
					if((byte)(flags[i] & 0x01) == 1)
					{
						System.gc();
						Enemy spr = new Enemy(this.game);
						spr.x = screenX;
						spr.y = screenY;
						spr.driftX = 0;
						spr.health = 64;
						spr.attackType = 1; // basic
						spr.moveMode = -1; // none
						// The boss draws frame 0 of the boss sheet.
						spr.spriteSheet = this.bossSheet;
						spr.centered = false;
						System.gc();
						spr.frameSequence = new byte[1];
						spr.frameSequence[0] = 0;
						spr.frameCount = 1;
						spr.explosionSheet = this.game.player.explosionSprite;
						spr.isBoss = true;
						sprites.addElement(spr);
					}
					else
					{
						// reset() and restart() set the speed back to 2.
						TileMap.scrollSpeed = 0;
					}
				}
				this.triggered[i] = 1;
			}
		}
		
		Spawner spr;
		Enumeration aItem;
		aItem = spawners.elements();
		while (aItem.hasMoreElements())
		{
			spr = (Spawner) aItem.nextElement();
			spr.spawnEnemy();
			
			// spent spawners are removed after the loop
			if(spr.spawnCount == 0) this.removeList.addElement(spr);
		}
		
		// Removing from a Vector during enumeration shifts later elements and skips one, hence the
		// separate list.
		aItem = removeList.elements();
		while (aItem.hasMoreElements())
		{
			spawners.removeElement(aItem.nextElement());
		}
		removeList.removeAllElements();
		
		Enemy aSprite;
		aItem = sprites.elements();
		while (aItem.hasMoreElements())
		{
			aSprite = (Enemy) aItem.nextElement();
			// do movement and animation
			aSprite.x -= TileMap.scrollSpeed;
			if (aSprite.x < -24 || aSprite.y < -24 || aSprite.y > this.game.screenHeight + 24)
			{
				this.removeList.addElement(aSprite);
				continue;
			}
			if (aSprite.state > 0)
			{
				aSprite.update();
			}
			else
			{
				// destroyed at the end of the explosion
				if (aSprite.isBoss)
				{
					// Music stops only on the first tick; the return leaves later sprites unmoved
					// this tick.
					if(this.game.gameState != 3) this.game.stopMusic();
					// also halt game
					this.game.gameState = 3;
					return;
				}
				this.removeList.addElement(aSprite);
			}
		}

		aItem = removeList.elements();
		while (aItem.hasMoreElements())
		{
			sprites.removeElement(aItem.nextElement());
		}
		removeList.removeAllElements();
	}
}
