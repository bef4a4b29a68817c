/*
 * Plays level 1 through updateGame and key presses on screens from Phone, checking scrolling,
 * firing, pickups, damage, checkpoint restarts, game over, pausing, the boss, the chain of maps
 * and the saved high score. The helpers reach into the 20-slot pool of shots: count filters it,
 * and onFighter drops a body straight onto the fighter so the next frame's collisions apply it.
 * Most long loops hold health at 8 so a run is not cut short by death.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class PlayTest
{
	/** Steps until the game state is reached, the fighter kept whole, and fails past the limit. */
	static void playUntil(GameScreen aGame, int aGameState, int aLimit)
	{
		// Stops at the first frame where the state matches, or after aLimit frames; the assert
		// then fails if it was never reached.
		for (int i = 0; i < aLimit && aGame.gameState != aGameState; i++)
		{
			aGame.player.health = 8;
			aGame.updateGame();
		}
		assertEquals(aGameState, aGame.gameState);
	}

	/**
	 * Counts slots with the given active value; a negative aSteerMode matches any mode.
	 */
	static int count(GameScreen aGame, int aActive, int aSteerMode)
	{
		int aCount = 0;
		for (int i = 0; i < 20; i++)
		{
			if(aGame.shots[i].active == aActive && (aSteerMode < 0 || aGame.shots[i].steerMode == aSteerMode)) aCount++;
		}
		return aCount;
	}

	/** Puts a pool body at the fighter's centre, as a shot or pickup that reaches it. */
	static SteeringBody onFighter(GameScreen aGame, int aActive, int aSteerMode)
	{
		SteeringBody aBody = aGame.findFreeShot();
		aBody.active = (byte) aActive;
		aBody.steerMode = (byte) aSteerMode;
		// Pool positions and velocities are 16.16, so the scroll speed and the pixel position are
		// shifted up by 16.
		aBody.velX = TileMap.scrollSpeed << 16;
		aBody.velY = 0;
		aBody.posX = (aGame.player.posX + GameData.shotOriginX) << 16;
		aBody.posY = (aGame.player.posY + GameData.shotOriginY) << 16;
		return aBody;
	}

	@Test
	public void startGameScrollsLevelOneWithTheFighterFiringAtEnemies()
	{
		GameScreen aGame = Phone.playing();
		assertEquals(1, aGame.gameState);
		assertEquals(1, TileMap.levelId);
		assertEquals(72, TileMap.tileCount); // /1.m
		Phone.step(aGame, 30);
		// 30 frames moved the map 60 px, 2 px a frame.
		assertEquals(60, TileMap.scrollX);
		assertEquals(2, aGame.player.state);
		assertTrue(count(aGame, 1, 1) > 0);

		Phone.press(aGame, Canvas.KEY_NUM5);
		// KEY_NUM5 arms a 10-frame burst; ten frames later one burst shot, mode 5, is in the pool.
		assertEquals(10, aGame.player.burstTimer);
		Phone.step(aGame, 5);
		assertEquals(0xFF9696, Phone.pixel(aGame, 66, 123)); // the burst gauge fills
		Phone.step(aGame, 5);
		assertEquals(1, count(aGame, 1, 5));
		// Up to 200 frames for the first kill, which scores 10.
		for (int i = 0; i < 200 && aGame.score == 0; i++) aGame.updateGame();
		assertFalse(aGame.level.sprites.isEmpty());
		assertEquals(10, aGame.score);

		aGame.keyPressed(Canvas.KEY_NUM6);
		Phone.step(aGame, 40);
		aGame.keyReleased(Canvas.KEY_NUM6);
		assertEquals(106, aGame.player.posX); // stops at the right edge


		// Key -2 is held, not released, so the fighter keeps moving until terrain ends it in state
		// 3.
		aGame.keyPressed(-2);
		for (int i = 0; i < 20 && aGame.player.state == 2; i++) aGame.updateGame();
		assertEquals(3, aGame.player.state); // terrain destroys it
	}

	@Test
	public void destroyedEnemiesLeavePickupsThatApplyOnContact()
	{
		GameScreen aGame = Phone.playing();
		aGame.random = Phone.fixed(0); // every destroyed enemy leaves a pickup
		for (int i = 0; i < 300 && count(aGame, 0, -1) == 0; i++)
		{
			aGame.player.health = 8;
			aGame.updateGame();
		}
		// With every draw 0, the first kill leaves exactly one pickup, active 0.
		assertEquals(1, count(aGame, 0, -1));

		Player aPlayer = aGame.player;
		// Types 10 to 13 once each and 13 again, all collected on the next frame; the weapon type
		// climbs two steps from -1, and only the pickup from the kill stays in the pool.
		for (int aType = 10; aType <= 13; aType++) onFighter(aGame, 0, aType);
		onFighter(aGame, 0, 13);
		aGame.updateGame();
		assertEquals(1, aPlayer.bulletFrame);
		assertEquals(1, aPlayer.powerLevel);
		assertEquals(1, aPlayer.shieldActive);
		assertTrue(aPlayer.shieldTimer > 40);
		assertEquals(1, aPlayer.weaponType); // two weapon steps: -1, 0, 1
		assertEquals(1, count(aGame, 0, -1));
		onFighter(aGame, 0, 13);
		aGame.updateGame();
		assertEquals(5, aPlayer.weaponType);

		// Weapon 5 is past level 1's cap, so a weapon pickup goes as it drops.
		for (int i = 0; i < 20; i++) aGame.shots[i].active = -1;
		// Every slot was freed just above, so the shot placed below takes a known free slot.
		Enemy aEnemy = RulesTest.enemy(aGame, 1, false);
		aGame.level.sprites.addElement(aEnemy);
		SteeringBody aShot = onFighter(aGame, 1, 1);
		aShot.posX = (aEnemy.x + 6) << 16;
		aShot.posY = (aEnemy.y + 8) << 16;
		aShot.damage = 1;
		aGame.frameCount = 2; // dropped on frame 3: a weapon
		aGame.updateGame();
		// One hit of damage 1 kills the enemy, and on that same frame the shot's slot becomes a
		// weapon pickup (mode 13) and is freed.
		assertEquals(0, aEnemy.health);
		assertEquals(13, aShot.steerMode);
		assertEquals(-1, aShot.active);
	}

	@Test
	public void hitsCostHealthAndDeathRestartsFromTheCheckpointUntilGameOver()
	{
		GameScreen aGame = Phone.playing();
		Player aPlayer = aGame.player;
		Phone.step(aGame, 30);
		// An enemy shot (active 2, mode 20) on the fighter costs 2 health, which then climbs back
		// by one within 40 frames.
		onFighter(aGame, 2, 20);
		aGame.updateGame();
		assertEquals(6, aPlayer.health);
		for (int i = 0; i < 40 && aPlayer.health == 6; i++) aGame.updateGame();
		assertEquals(7, aPlayer.health);

		for (int i = 0; i < 400 && TileMap.startX == 10; i++)
		{
			aPlayer.health = 8;
			aGame.updateGame();
		}
		assertEquals(480, TileMap.startX); // the checkpoint at column 60 passed
		// With health 0 the fighter dies within 4 frames and returns at the checkpoint with one
		// life fewer, health 8, the scroll at 480 and y at 64.
		aPlayer.health = 0;
		Phone.step(aGame, 4);
		assertEquals(2, aPlayer.lives);
		assertEquals(1, aPlayer.state);
		assertEquals(8, aPlayer.health);
		assertEquals(480, TileMap.scrollX);
		assertEquals(64, aPlayer.posY);

		// Two more deaths spend the remaining lives and give game over, gameState 2; key -7 there
		// returns to the menu.
		for (int aLife = 0; aLife < 2; aLife++)
		{
			aPlayer.health = 0;
			Phone.step(aGame, 4);
		}
		assertEquals(2, aGame.gameState);
		Phone.press(aGame, -7);
		assertEquals(0, aGame.gameState);
		assertEquals(0, TileMap.scrollSpeed); // the menu backdrop
	}

	@Test
	public void pauseMenuContinuesOrGoesBackAndShowingTheCanvasPauses()
	{
		GameScreen aGame = Phone.playing();
		// KEY_NUM7 and key -6 both pause; key -7 on the pause menu leaves it open.
		Phone.press(aGame, Canvas.KEY_NUM7);
		assertEquals(1, aGame.screenState);
		Phone.press(aGame, Canvas.KEY_NUM5); // continue
		assertEquals(0, aGame.screenState);
		Phone.press(aGame, -6);
		assertEquals(1, aGame.screenState);
		Phone.press(aGame, -7);
		Phone.press(aGame, -7);
		assertEquals(1, aGame.screenState);

		Phone.press(aGame, Canvas.KEY_NUM5);
		// After the game was continued, showing another screen and then the game again leaves it
		// paused, screenState 1.
		Phone.show(new Form("elsewhere"));
		Phone.show(aGame);
		assertEquals(1, aGame.screenState);

		Phone.press(aGame, Canvas.KEY_NUM8);
		Phone.press(aGame, Canvas.KEY_NUM5); // Menu
		assertEquals(0, aGame.gameState);
		assertEquals(0, aGame.screenState);
		assertEquals("Start Game", aGame.mainMenu.current.label);
	}

	@Test
	public void destroyingTheBossCompletesTheMissionAndConfirmLoadsTheNextMap()
	{
		GameScreen aGame = Phone.playing();
		Enemy aBoss = null;
		// Up to 500 frames until a boss sprite appears in the level's sprite list.
		for (int i = 0; i < 500 && aBoss == null; i++)
		{
			aGame.player.health = 8;
			aGame.updateGame();
			for (int j = 0; j < aGame.level.sprites.size(); j++)
			{
				if(((Enemy) aGame.level.sprites.elementAt(j)).isBoss) aBoss = (Enemy) aGame.level.sprites.elementAt(j);
			}
		}
		assertNotNull(aBoss);
		assertEquals(0xFF0000, Phone.pixel(aGame, 22, 4)); // its health bar
		Phone.step(aGame, 30);
		assertEquals(0, TileMap.scrollSpeed);
		// 30 frames later the scroll has stopped and the 40 px wide boss lies wholly inside the
		// 128 px screen.
		assertTrue(aBoss.x >= 0 && aBoss.x + 40 <= 128);

		playUntil(aGame, 3, 1000);
		int aX = aGame.player.posX;
		aGame.updateGame();
		// Once the mission is complete, the fighter moves right 6 px a frame by itself.
		assertEquals(aX + 6, aGame.player.posX); // flies off
		Phone.press(aGame, Canvas.KEY_NUM5);
		assertEquals(1, aGame.gameState);
		assertEquals(3, aGame.levelIndex); // /2.m loaded
		assertEquals(1, aGame.player.state);
	}

	@Test
	public void afterTheNinthMapMankindIsSavedAndConfirmGoesBack()
	{
		GameScreen aGame = Phone.playing();
		for (int aMap = 1; aMap <= 9; aMap++)
		{
			// Each map is played to mission complete and confirmed with key -7; after the ninth,
			// gameState is 4.
			playUntil(aGame, 3, 2000);
			Phone.press(aGame, -7);
		}
		assertEquals(4, aGame.gameState);
		Phone.press(aGame, -7);
		assertEquals(0, aGame.gameState);
	}

	@Test
	public void highScoreIsSavedOnGoingBackToTheMenuAndKeptAcrossStarts() throws Exception
	{
		try
		{
			RecordStore.deleteRecordStore("kR"); // another test's score
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		GameScreen aGame = Phone.playing();
		// The store was just deleted, so the high score starts at 0.
		assertEquals(0, aGame.highScore);
		for (int i = 0; i < 300 && aGame.score < 30; i++) aGame.updateGame();
		int aScore = aGame.score;
		// Pause, step down to Menu and confirm; going back to the menu saves the score as the high
		// score, and a new GameScreen reads it back.
		Phone.press(aGame, Canvas.KEY_NUM7);
		Phone.press(aGame, Canvas.KEY_NUM8);
		Phone.press(aGame, Canvas.KEY_NUM5);
		assertEquals(aScore, aGame.highScore);
		assertEquals(aScore, Phone.menu().highScore);
	}
}
