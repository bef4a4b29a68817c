/*
 * Models one enemy or the boss. update() advances the animation, moves the enemy by its move mode
 * and drift, and fires shots from the game's shot pool. It also moves the enemy from active (1) to
 * explosion (2) to destroyed (0) once health reaches zero. render() draws whichever state applies,
 * and the collision methods test a box or a point against the current frame. The static fields are
 * scratch values shared by every instance and overwritten on each call, including by render's
 * health bar.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy
{
	/**
	 * In move mode 0 this scales the sine step; in move mode 1 it is added to y each tick as a
	 * vertical speed.
	 */
	byte amplitude;
	byte frameCount;
	byte[] frameSequence;
	byte frameIndex; // index into frameSequence
	byte state;
	byte health;
	byte moveMode;
	byte attackType;
	SpriteSheet spriteSheet;
	SpriteSheet explosionSheet;
	boolean centered;
	GameScreen game;
	boolean isBoss;
	byte stateTicks; // ticks spent in the explosion state
	// AI variables:
	int x;
	int y;
	byte phaseSpeed; // or Xspeed
	int driftX;
	int phase; // sine phase
	/**
	 * Position and tick of each of the boss's four explosion bursts, allocated when the boss first
	 * enters state 2; a tick below 4 is the explosion frame drawn.
	 */
	int[] burstX, burstY, burstTicks;
	int loopIndex;
	int age;
	
	static int targetX, targetY;
	// collision
	static int halfWidth, halfHeight, centerX, centerY;
	static int frameHalfW, frameHalfH;

	/**
	 * Takes a left/top/size box. Sprites not centred keep x, y at the top-left, so the centre adds
	 * half the frame; centred ones are drawn centred on x, y.
	 */
	public boolean collidesRect(int aLeft, int aTop, int aWidth, int aHeight)
	{
		halfWidth = aWidth >> 1;
		halfHeight = aHeight >> 1;
		centerX = aLeft + halfWidth;
		centerY = aTop + halfHeight;
		// half extents of the current frame
		frameHalfW = spriteSheet.frameData[((frameSequence[frameIndex]) << 2) + 2] >> 1;
		frameHalfH = spriteSheet.frameData[((frameSequence[frameIndex]) << 2) + 3] >> 1;
		// A frame 16 wide at x 40 has its centre at 40 when centred, but at 48 when x is its left
		// edge.
		if(centered)
		{
			if(Collision.overlapRect(centerX, centerY, halfWidth, halfHeight,
					this.x, this.y,
					frameHalfW, frameHalfH)) return true;
		}
		else
		{
			if(Collision.overlapRect(centerX, centerY, halfWidth, halfHeight,
					this.x + frameHalfW, this.y + frameHalfH,
					frameHalfW, frameHalfH)) return true;
		}
		return false;
	}
	
	public boolean collidesPoint(int aPosX, int aPosY)
	{
		// half extents of the current frame
		frameHalfW = spriteSheet.frameData[((frameSequence[frameIndex]) << 2) + 2] >> 1;
		frameHalfH = spriteSheet.frameData[((frameSequence[frameIndex]) << 2) + 3] >> 1;
		if(centered)
		{
			if(Collision.containsPoint(aPosX, aPosY,
					this.x, this.y,
					frameHalfW, frameHalfH)) return true;
		}
		else
		{
			if(Collision.containsPoint(aPosX, aPosY,
					this.x + frameHalfW, this.y + frameHalfH,
					frameHalfW, frameHalfH)) return true;
		}
		return false;
	}
	
	public void render(Graphics aGfx)
	{
		if(this.isBoss)
		{
			// Once exploding, the boss body is drawn solid for 25 ticks, then on even ticks until
			// 35, then not at all, while the bursts play on top.
			if(state != 1)
			{
				if(stateTicks < 25) 
				{
					spriteSheet.drawFrame(aGfx, (byte)0, this.x, this.y, false);	
				}
				else
				{
					if(stateTicks < 35)
					{
						if(stateTicks % 2 == 0) spriteSheet.drawFrame(aGfx, (byte)0, this.x, this.y, false);
					}
				}
				// big explosion
				for(loopIndex = 0; loopIndex < 4; loopIndex++)
				{
					// A burst at tick 0 has just been placed, so each new burst plays the hit
					// sound when sound is on.
					if(burstTicks[loopIndex] == 0 && this.game.soundOn == 1) this.game.playHitSound();
					if(burstTicks[loopIndex] < 4)
					{
						explosionSheet.drawFrame(aGfx, (byte)burstTicks[loopIndex], this.burstX[loopIndex], this.burstY[loopIndex], true);
					}
				}
				return;
			}
			// health bar width
			halfWidth = (health << 16 >> 6) * 86 >> 16;
			// boss hp rect
			aGfx.setClip(0, 0, game.screenWidth, game.screenHeight);
			aGfx.setColor(105,105,0);
			aGfx.drawRect(20, 2, 88, 6);
			aGfx.setColor(255,0,0);
			aGfx.fillRect(21, 3, halfWidth, 4);
			spriteSheet.drawFrame(aGfx, (byte)0, this.x, this.y, false);
		}
		else
		{
			if (state == 1)
			{
				spriteSheet.drawFrame(aGfx, frameSequence[frameIndex], this.x, this.y, centered);
			}
			if(state == 2)
			{
				explosionSheet.drawFrame(aGfx, stateTicks, this.x, this.y, centered);
			}
		}
	}

	// state
	// 0 = destroyed
	// 1 = active
	// 2 = explosion

	public void update()
	{
		++age;
		++frameIndex;
		if(frameIndex == frameCount) frameIndex = 0;
		if(state == 1)
		{
			if (this.moveMode == 0)
			{
				// The sum is shifted down only once, so y moves by sine(phase)*amplitude/65536
				// each tick, rounded down.
				phase += phaseSpeed;
				// sine wave for smooth Y up/down
				this.y = ((y << 16) + (Collision.sine(phase)*amplitude)) >> 16;
			}
			if (this.moveMode == 1)
			{
				this.x += phaseSpeed;
				this.y += amplitude;
			}
			this.x += driftX;
		}
		// attack types: 1 aims at the player, 2 fires up-left, 3 fires down-left
		if (this.attackType != 0 && state == 1)
		{
			// The shot stays inactive (-1) unless this is a sixth game frame, so an enemy fires at
			// most once every six frames.
			SteeringBody fb = this.game.findFreeShot();
			if (fb != null)
			{
				fb.active = -1;
				fb.damage = 1;
				fb.steerMode = 20;
				if (this.attackType == 1)
				{
					if (this.game.frameCount % 6 == 0)
					{
						// Shot positions are 16.16 fixed point and start at the centre of frame 0.
						fb.posX = (this.x + (spriteSheet.frameData[2]>>1)) << 16;
						fb.posY = (this.y + (spriteSheet.frameData[3]>>1)) << 16;
						fb.velX = ((this.game.player.posX + GameData.shotOriginX) << 16) - fb.posX;
						fb.velY = ((this.game.player.posY + GameData.shotOriginY) << 16) - fb.posY;
						Collision.normalize(fb.velX, fb.velY);
						fb.velX = Collision.nx * 5;
						fb.velY = Collision.ny * 5;
						fb.active = 2;
					}
				}
				if (this.attackType == 2)
				{
					if (this.game.frameCount % 6 == 0)
					{
						fb.posX = (this.x + (spriteSheet.frameData[2]>>1)) << 16;
						fb.posY = (this.y + (spriteSheet.frameData[3]>>1)) << 16;
						// -2<<16 is two pixels per step, to the left and up.
						fb.velX = -2<<16;
						fb.velY = -2<<16;
						fb.active = 2;
					}
				}
				if (this.attackType == 3)
				{
					if (this.game.frameCount % 6 == 0)
					{
						fb.posX = (this.x + (spriteSheet.frameData[2]>>1)) << 16;
						fb.posY = (this.y + (spriteSheet.frameData[3]>>1)) << 16;
						fb.velX = -2<<16;
						fb.velY = 2<<16;
						fb.active = 2;
					}
				}
				// Moves the shot two velocity steps ahead of where it was placed.
				fb.posX += (fb.velX<<1);
				fb.posY += (fb.velY<<1);
			}
		}

		// exit explosion
		if(this.isBoss)
		{
			// This check runs before stateTicks is incremented below, so a normal enemy shows
			// explosion frames 0 to 3 and a boss runs 40 ticks.
			if(stateTicks == 40) this.state = 0;
		}
		else
		{
			if(stateTicks == 3) this.state = 0;
		}
		
		if(state == 2)
		{
			stateTicks++;
			
			// big explosion
			if(this.isBoss)
			{
				for(loopIndex = 0; loopIndex < 4; loopIndex++)
				{
					burstTicks[loopIndex]++;
					// Until tick 33, a burst that has played its four frames moves to a random
					// spot within 40 by 50 pixels of the boss and restarts; after that the bursts
					// run out.
					if(stateTicks < 33)
					{
						if(burstTicks[loopIndex] == 4)
						{
							burstX[loopIndex] = this.x + Math.abs(this.game.random.nextInt() % 40);
							burstY[loopIndex] = this.y + Math.abs(this.game.random.nextInt() % 50);
							burstTicks[loopIndex] = 0;
						}
					}
				}
			}
		}
		
		// enter explosion
		if(state != 0 && health == 0)
		{
			if(this.isBoss && state != 2)
			{
				// big explosion is a composite of 4 bursts
				burstX = new int[4];
				burstY = new int[4];
				burstTicks = new int[4];
				for(loopIndex = 0; loopIndex < 4; loopIndex++)
				{
					burstX[loopIndex] = this.x + Math.abs(this.game.random.nextInt() % 40);
					burstY[loopIndex] = this.y + Math.abs(this.game.random.nextInt() % 50);
					// Starting ticks 0 to 3 stagger the bursts so they do not restart together.
					burstTicks[loopIndex] = loopIndex % 4;
				}
			}
			state = 2;
		}
	}
	
	public Enemy(GameScreen aGame)
	{
		this.x = 0;
		this.y = 0;
		this.driftX = 0;
		this.age = 0;
		
		this.isBoss = false;
		this.centered = false;
		// state info
		this.state = 1;
		this.health = 1;
		this.stateTicks = 0;
		this.frameSequence = null;
		this.frameCount = 0;
		this.frameIndex = 0;
		this.phase = 0;
		this.phaseSpeed = 0;
		this.amplitude = 0;
		// -1 matches neither move branch, so only driftX moves the enemy.
		this.moveMode = -1; // none
		this.attackType = 0; // none
		this.game = aGame;
	}
}
