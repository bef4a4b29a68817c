/*
 * Models the player's fighter as a small state machine: 0 hidden, 1 waiting to spawn (drawn only
 * on even frames, so it blinks), 2 active and 3 exploding. The constructor stores the GameScreen,
 * loads the images and sprite sheets, and then restarts the player. Each update reads the world's
 * input flags, frameCount and gameState, moves the fighter, and fills free slots from
 * world.findFreeShot() with bullets. draw renders the ship, the weapon overlay, the shield and the
 * explosion from the fields that update leaves behind.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//////////////////////////////////////////////////////
//                                                  //
// Player vehicle "class"                           //
//                                                  //
//////////////////////////////////////////////////////
public class Player
{
	  /** Bullet Frame */
	  byte bulletFrame = 0;
	  
	  /** Shield Frame */
	  byte shieldFrame;
	  /**
	   * Counts down once per update while shieldActive is positive; the shield is drawn only while
	   * both are above zero.
	   */
	  byte shieldTimer;
	  
	  /** State */
	  byte state;
	  /**
	   * Frames spent in the current state: it counts to 25 in state 1 and to 4 in state 3, and
	   * doubles as the explosion frame index.
	   */
	  byte stateTimer;
	
	  /** Fighter Animation Frame */
	  byte spriteFrame;
	  /** Primary Weapon */
	  byte weaponType;
	  /**
	   * Cycles 0 to 3 and is added to weaponType to pick the overlay frame.
	   */
	  byte animFrame;
	  /** Secondary Weapon */
	  byte burstTimer;
	  /**
	   * Any positive value enables the extra downward shot every 20 frames.
	   */
	  byte powerLevel = 0;
	  byte shieldActive = 0;
	  
	  /** Health */
	  byte health = 5;
	  byte lives;
	
	  /** Fighter position */
	  int posX;
	  int posY;
	  /**
	   * Scratch values used only inside draw; screenX holds first the weapon x and then the shield
	   * offset.
	   */
	  int screenX;
	  int screenY;
	
	  Image fighterImage;
	  Image weaponImage;
	  Image explosionImage;
	  Image shieldImage;
	
	  SpriteSheet fighterSprite;
	  SpriteSheet weaponSprite;
	  SpriteSheet explosionSprite;
	  SpriteSheet shieldSprite;
	  
	  GameScreen world;
	  /**
	   * Set only in the regular-fire branch, so the burst shot reuses the last value.
	   */
	  byte muzzleShift;

	  ////////////////////////////////////////////////////
	  //
	  // construction
	  //
	  ////////////////////////////////////////////////////
	
	  /**
	   * constructor
	   * @param _world game screen
	   */
	  public Player(GameScreen _world)
	  {
	    // set parent
	    world = _world;
	    // loadImages reads world.screenWidth and screenHeight, so world must be assigned first; it
	    // ends with restart, which leaves the player in state 1 with 3 lives.
	    loadImages();
	  }
	
	  /**
	   * draw actor
	   * @param graphics graphics context
	   */
	  public void draw(Graphics graphics)
	  {
	    // early out
	    if ( state == 0 ) return;
	
	    // early out
	    if (state == 1 && (world.frameCount % 2) != 0) return;
	
	    // alive?
	    if ( ( state != 0 ) && ( state != 3 ) )
	    {
	      // Frame 0 is level flight. Because up is checked after down, holding both keys shows
	      // frame 2, and tilting happens only when screenState is 0 and gameState is 1.
	      spriteFrame = 0;
	      if ( (world.screenState == 0) && (world.gameState == 1) )
	      {
	        if ( world.downHeld ) spriteFrame = 1;              // down
	        if ( world.upHeld ) spriteFrame = 2;                // up
	      }
	
	      // draw actor
	      fighterSprite.drawFrame(graphics,spriteFrame,posX,posY,false);
	
	      // draw weapon on player
	      if ( weaponType != -1 )
	      {
	        // The overlay sits fighterHalfWidth to the right and 2 px below posX/posY; for
	        // example, weaponType 5 with animFrame 2 draws frame 7.
	        screenX = posX + GameData.fighterHalfWidth;
	        screenY = posY + 2;
	        weaponSprite.drawFrame(graphics,(byte)(weaponType + animFrame),screenX,screenY,false);
	      }
	    }
	    // draw shield
	    if ( (shieldActive > 0) && (shieldTimer > 0) && (state != 3) )
	    {
	      // Frame 0 is the shield base. The animated frame shieldFrame+1 (1 to 5) is shifted right
	      // by frameData[4 + shieldFrame*4]; for example, shieldFrame 2 reads index 12.
	      shieldSprite.drawFrame(graphics,(byte)0,posX - 10,posY - 3,false);
	      screenX = shieldSprite.frameData[4 + ( shieldFrame * 4 )];
	      shieldSprite.drawFrame(graphics,(byte)(shieldFrame + 1),posX - 10 + screenX,posY - 3,false);
	    }
	    // draw explosion on death
	    if (state == 3)
	    {
	      // update advances stateTimer from 0 to 3 here before resetting it at 4.
	      explosionSprite.drawFrame(graphics,stateTimer,posX,posY,false);
	    }
	  }
	
	  /**
	   * load resources
	   */
	  public void loadImages()
	  {
	    // load gfx
	    try
	    {
	      fighterImage     = Image.createImage("/f.png");
	      explosionImage   = Image.createImage("/e.png");
	      weaponImage      = Image.createImage("/d.png");
	      shieldImage      = Image.createImage("/sh.png");
	    }
	    catch (Exception e)
	    {
	      // If one createImage throws, the images after it in the block are not assigned, and the
	      // sprite sheets below are still built.
	      e.printStackTrace();
	    }
	    // load sprite
	    fighterSprite   = new SpriteSheet(fighterImage, "/f.dat");
	    fighterSprite.setClipRect(0, 0, world.screenWidth, world.screenHeight);
	
	    explosionSprite = new SpriteSheet(explosionImage, "/e.dat");
	    explosionSprite.setClipRect(0, 0, world.screenWidth, world.screenHeight);
	
	    weaponSprite    = new SpriteSheet(weaponImage, "/d.dat");
	    weaponSprite.setClipRect(0, 0, world.screenWidth, world.screenHeight);
	
	    shieldSprite  = new SpriteSheet(shieldImage, "/sh.dat");
	    shieldSprite.setClipRect(0, 0, world.screenWidth, world.screenHeight);
	
	    restart();
	  }
	
	  ////////////////////////////////////////////////////
	  //
	  // reset data
	  //
	  ////////////////////////////////////////////////////
	
	  /**
	   * reset actor data
	   */
	  public void resetFighter()
	  {
	    // reset position
	    posX = 10;
	    // Spawn point (10, 64) and pre-spawn state 1; health is set to 8, replacing the field
	    // initializer's 5.
	    posY = 64;
	
	    // reset state
	    state = 1;
	    stateTimer = 0;
	
	    // reset shield
	    shieldFrame = 0;
	    shieldTimer = 0;
	
	    // reset health and burst
	    health = 8;
	    // -1 means regular fire; any other value is a countdown to a single heavy shot.
	    burstTimer = -1;
	  }
	
	  /**
	   * restart
	   */
	  public void restart()
	  {
	    // Unlike respawn, restart also refills lives to 3.
	    lives = 3;
	    animFrame = 0;
	    weaponType = -1;
	
	    this.resetFighter();
	    shieldActive = 0;
	    powerLevel = 0;
	    bulletFrame = 0;
	  }
	
	  /**
	   * respawn
	   */
	  public void respawn()
	  {
	    // Same reset as restart but keeps the current lives.
	    animFrame = 0;
	    weaponType = -1;
	
	    this.resetFighter();
	    shieldActive = 0;
	    powerLevel = 0;
	    bulletFrame = 0;
	  }
	
	  
	  ////////////////////////////////////////////////////
	  //
	  // update Player
	  //
	  ////////////////////////////////////////////////////
	
	  /**
	   * update
	   */
	  public void update()
	  {
	    // Health at or below zero forces the explosion state on every update. Otherwise health
	    // regains 1 every 40 frames, up to 8.
	    if ( health <= 0 )
	    {
	      state = 3;
	    }
	    else if ( ( health < 8 ) && ( (world.frameCount % 40) == 0 ) ) health++;
	
	    // scroll along
	    if ( world.gameState == 3 ) posX+=6;
	
	    // animate shield
	    shieldFrame++;
	    // Runs in every state, so shieldFrame always cycles 0 to 4.
	    if ( shieldFrame == 5 ) shieldFrame = 0;
	
	    // States 0, 1 and 2 all move and fire; only the exploding state skips this block.
	    if ( state < 3 )
	    {
	      if ( world.gameState == 1 )
	      {
	        // The fighter moves 4 px per frame, and each bound is tested before the step, so it
	        // can overshoot by up to 3 px: with screenWidth 176, posX 150 is below 152 and moves
	        // to 154.
	        if ( world.leftHeld  && ( posX > 4 ) ) posX -= 4;
	        if ( world.rightHeld && ( posX < world.screenWidth - GameData.fighterHalfWidth ) ) posX += 4;
	        if ( world.upHeld   && ( posY > 4 ) ) posY -= 4;
	        if ( world.downHeld && ( posY < world.screenHeight - GameData.fighterHalfHeight ) ) posY += 4;
	      }
	
	      // primary weapon
	      if (burstTimer == -1)
	      {
	        // Regular fire runs every 4th frame. Positions are 16.16 fixed point, so posX 10 with
	        // no shift gives (10+24)<<16.
	        if ( (world.frameCount % 4) == 0)
	        {
	          // allocate fighter bullet
	          SteeringBody bullet = world.findFreeShot();
	          if ( bullet != null )
	          {
	            // offset
	            muzzleShift = 0;
	            // A mounted weapon moves the muzzle 5 px forward.
	            if ( weaponType != -1 ) { muzzleShift = 5; }
	
	            // setup bullet data
	            bullet.steerMode = 1;
	            // Damage grows with bulletFrame: 1 + bulletFrame normally, 3 + bulletFrame for
	            // weaponType 5.
	            bullet.damage = (byte)(1 + bulletFrame);
	            bullet.active = 1;
	            bullet.posX = ( posX + GameData.fighterHalfWidth + muzzleShift ) << 16;
	            bullet.posY = ( posY + GameData.shotOriginY ) << 16;
	            bullet.velX = 6 << 16;
	            bullet.velY = 0;
	
	            // overwrite bullet details
	            if ( weaponType == 5 )
	            {
	              bullet.steerMode = 3;
	              bullet.damage = (byte)(3 + bulletFrame);
	              bullet.velX = 24 << 16;
	            }
	            // secondary weapon
	            if ( ( (world.frameCount % 8) == 0 ) && ( weaponType >= 1 ) )
	            {
	              // allocate fighter bullet
	              bullet = world.findFreeShot();
	              // Nested inside the regular volley, so the two diagonal shots (velY +4 and -4)
	              // come every 8th frame, and only when the main bullet got a slot and weaponType
	              // is at least 1.
	              if ( bullet != null )
	              {
	                // setup bullet data
	                bullet.damage = 1;
	                bullet.steerMode = 2;
	                bullet.active = 1;
	                bullet.posX = ( posX + GameData.fighterHalfWidth + muzzleShift ) << 16;
	                bullet.posY = ( posY + GameData.shotOriginY ) << 16;
	                bullet.velX = 4 << 16;
	                bullet.velY = 4 << 16;
	              }
	
	              // allocate fighter bullet
	              bullet = world.findFreeShot();
	              if ( bullet != null )
	              {
	                // setup bullet data
	                bullet.damage = 1;
	                bullet.steerMode = 2;
	                bullet.active = 1;
	                bullet.posX = ( posX + GameData.fighterHalfWidth + muzzleShift ) << 16;
	                bullet.posY = ( posY + GameData.shotOriginY ) << 16;
	                bullet.velX = 4 << 16;
	                bullet.velY = -4 << 16;
	              }
	            }
	          }
	        }
	      }
	      else
	      {
	        // Regular fire is suspended while this counts down. On reaching 0 it fires one
	        // damage-10 shot in steerMode 5.
	        burstTimer--;
	        if (burstTimer == 0)
	        {
	          // allocate fighter bullet
	          SteeringBody bullet = world.findFreeShot();
	          if ( bullet != null )
	          {
	            // setup bullet data
	            bullet.damage = 10;
	            bullet.steerMode = 5;
	            bullet.active = 1;
	            bullet.posX = ( posX + GameData.fighterHalfWidth + muzzleShift ) << 16;
	            bullet.posY = ( posY + GameData.shotOriginY ) << 16;
	            bullet.velX = 8 << 16;
	            bullet.velY = 0;
	          }
	          // Reset even when no slot was free, so in that case the heavy shot is dropped.
	          burstTimer = -1;
	        }
	      }
	
	      // extra bullet
	      if ( ( powerLevel > 0 ) && ( (world.frameCount % 20) == 0) )
	      {
	        // allocate bullet
	        SteeringBody bullet = world.findFreeShot();
	        // Spawns from shotOriginX rather than fighterHalfWidth and travels diagonally down
	        // (velX 4, velY 8).
	        if (bullet != null)
	        {
	          bullet.active = 1;
	          bullet.damage = 5;
	          bullet.steerMode = 8;
	          bullet.posX = ( posX + GameData.shotOriginX ) << 16;
	          bullet.posY = ( posY + GameData.shotOriginY ) << 16;
	          bullet.velX = 4 << 16;
	          bullet.velY = 8 << 16;
	        }
	      }
	      // shield timeout
	      if ( ( shieldActive > 0 ) && ( shieldTimer > 0 ) ) shieldTimer--;
	      // weapon animation
	      if ( weaponType > 0 )
	      {
	        // Only weaponType above 0 animates; the overlay frame advances every second frame.
	        if ( (world.frameCount % 2) == 0)
	        {
	          animFrame++;
	          if ( animFrame == 4 ) animFrame = 0;
	        }
	      }
	    } // not blown away?
	
	    // pre-spawn wait
	    if ( state == 1 )
	    {
	      // The pre-spawn wait lasts 25 updates, then the fighter becomes active in state 2.
	      stateTimer++;
	      if ( stateTimer == 25 ) { state = 2; stateTimer = 0; }
	    }
	    // blown away
	    if ( state == 3 )
	    {
	      // After 4 exploding updates the player loses a life and goes back to state 1.
	      stateTimer++;
	      if ( stateTimer == 4 )
	      {
	        state = 1;
	        stateTimer = 0;
	        lives--;
	        if ( lives > 0 )
	        {
	          // resetLevel is called only while lives remain; at 0 lives this code takes no
	          // further action.
	          world.resetLevel();
	        }
	      }
	    }
	  } // end of update
}
