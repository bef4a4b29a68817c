/*
 * Checks the rules of TileMap, Spawner, Enemy, Player, SteeringBody and the record store one by
 * one, each on a fresh screen from Phone. Each test calls their methods directly, setting
 * frameCount, positions and the random source to choose which branch runs. The bytes helper builds
 * streams for the map readers, and the enemy helper builds a still, one-frame enemy at 60, 40.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on, on a game playing level 1. */
public class RulesTest
{
	static DataInputStream bytes(int[] aBytes)
	{
		// Each int is cast to a byte, so 0xFE is stored as -2 and 0xFF as -1.
		byte[] aData = new byte[aBytes.length];
		for (int i = 0; i < aBytes.length; i++) aData[i] = (byte) aBytes[i];
		return new DataInputStream(new ByteArrayInputStream(aData));
	}

	static Enemy enemy(GameScreen aGame, int aHealth, boolean aBoss)
	{
		Enemy aEnemy = new Enemy(aGame);
		// A boss takes the level's boss sheet, and any other enemy takes the first enemy sheet;
		// the explosion sheet is the fighter's.
		aEnemy.spriteSheet = aBoss ? aGame.level.bossSheet : aGame.level.enemySheets[0];
		aEnemy.explosionSheet = aGame.player.explosionSprite;
		aEnemy.frameSequence = new byte[] {0};
		aEnemy.frameCount = 1;
		aEnemy.health = (byte) aHealth;
		aEnemy.isBoss = aBoss;
		aEnemy.x = 60;
		aEnemy.y = 40;
		return aEnemy;
	}

	@Test
	public void mapNumbersAreLittleEndianAndUnsigned()
	{
		TileMap aLevel = Phone.game().level;
		// 0x10 + 0x02 * 256 = 528, so the low byte comes first; FE FF FF FF reads as the signed
		// int -2, while two FF bytes read as a char give 65535, not -1.
		assertEquals(528, aLevel.readInt(bytes(new int[] {0x10, 0x02, 0, 0})));
		assertEquals(-2, aLevel.readInt(bytes(new int[] {0xFE, 0xFF, 0xFF, 0xFF})));
		assertEquals(0x1234, aLevel.readChar(bytes(new int[] {0x34, 0x12})));
		assertEquals(0xFFFF, aLevel.readChar(bytes(new int[] {0xFF, 0xFF})));
	}

	@Test
	public void aCheckpointCommitsOnceScrolledPastAndRestartKeepsTriggersLeftOfItSpent()
	{
		GameScreen aGame = Phone.playing();
		TileMap aLevel = aGame.level;
		while (TileMap.scrollX < 360) aLevel.update();
		// Scrolling to 360 has set the checkpoint at 480 without committing it, so startX is still
		// 10.
		assertEquals(0, TileMap.checkpointPending);
		assertEquals(480, TileMap.checkpointX);
		assertEquals(10, TileMap.startX);
		while (TileMap.scrollX <= 480) aLevel.update();
		// Once scrollX passes 480, the restart point becomes 480, 64.
		assertEquals(480, TileMap.startX);
		assertEquals(64, TileMap.startY);

		while (TileMap.scrollSpeed != 0) aLevel.update();
		assertEquals(720, TileMap.scrollX); // the stop trigger at column 106
		aLevel.restart();
		assertEquals(480, TileMap.scrollX);
		assertEquals(2, TileMap.scrollSpeed);
		assertTrue(aLevel.sprites.isEmpty());
		// Only tiles with flag bit 0x80 are checked: a trigger at column * 8 up to 480 stays spent
		// after restart and the rest are live again, so column 60 (480 px) stays spent while
		// column 61 (488 px) is reset.
		for (int i = 0; i < TileMap.tileCount; i++)
		{
			if((aLevel.flags[i] & 0x80) == 0) continue;
			assertEquals(aLevel.xPositions[i] * 8 <= 480 ? 1 : 0, aLevel.triggered[i]);
		}
	}

	@Test
	public void spawnersTakeTheirRowAndLeaveOnceSpent()
	{
		GameScreen aGame = Phone.playing();
		aGame.random = Phone.fixed(7);
		TileMap aLevel = aGame.level;
		while (aLevel.spawners.isEmpty()) aLevel.update(); // the spawner of row 0, which spawns at once
		Spawner aSpawner = (Spawner) aLevel.spawners.elementAt(0);
		assertEquals(3, aSpawner.spawnCount);
		assertEquals(5, aSpawner.spawnInterval);
		aLevel.sprites.removeAllElements();
		// Frame 6 falls between the fifth ticks, so nothing spawns; frame 10 falls on one.
		aGame.frameCount = 6;
		aSpawner.spawnEnemy();
		assertTrue(aLevel.sprites.isEmpty()); // only every fifth tick
		aGame.frameCount = 10;
		aSpawner.spawnEnemy();
		Enemy aEnemy = (Enemy) aLevel.sprites.elementAt(0);
		assertTrue(aEnemy.centered);
		// A centred enemy is placed 24 px right of spawnX, while the turret below sits at spawnX
		// itself.
		assertEquals(aSpawner.spawnX + 24, aEnemy.x);
		assertArrayEquals(new byte[] {0, 1, 2, 3, 2, 1}, aEnemy.frameSequence);
		assertEquals(41, aEnemy.phaseSpeed); // 40 and the jitter 7 % 2
		// Each spawn takes one from spawnCount.
		assertEquals(2, aSpawner.spawnCount);

		aSpawner.spawnType = 3; // one random frame below 4
		aSpawner.spawnEnemy();
		// With every draw 7 and frames below 4, the one frame is 3.
		assertArrayEquals(new byte[] {3}, ((Enemy) aLevel.sprites.elementAt(1)).frameSequence);
		aSpawner.spawnType = 5; // a turret, not centred
		aSpawner.spawnEnemy();
		Enemy aTurret = (Enemy) aLevel.sprites.elementAt(2);
		assertEquals(aSpawner.spawnX, aTurret.x);
		assertEquals(2, aTurret.attackType);
		aSpawner.spawnType = 13; // a formation placed on a sine by count
		aSpawner.spawnCount = 2;
		aSpawner.spawnEnemy();
		// sine(666) reduces to 306 degrees, then 126 with sign -1: 126 * 54 = 6804, and (6804 <<
		// 18) / 33696 = 52932, so (-52932 * 11) >> 16 = -9 and the enemy sits 9 px above spawnY.
		assertEquals(aSpawner.spawnY + ((Collision.sine(666) * 11) >> 16), ((Enemy) aLevel.sprites.elementAt(3)).y);
		assertEquals(1, aSpawner.spawnCount);
		// This update makes the last spawn and drops the spent spawner from the list.
		aLevel.update(); // the last spawn
		assertEquals(0, aSpawner.spawnCount);
		assertTrue(aLevel.spawners.isEmpty());
	}

	@Test
	public void damageHitsTheFirstLiveSpriteAndSparesTheBossFromRamming()
	{
		GameScreen aGame = Phone.playing();
		TileMap aLevel = aGame.level;
		// The health-0 sprite is first in the list, so the hits below show that exploding sprites
		// are passed over.
		aLevel.sprites.addElement(enemy(aGame, 0, false)); // exploding: skipped
		Enemy aEnemy = enemy(aGame, 3, false);
		aLevel.sprites.addElement(aEnemy);
		Enemy aBoss = enemy(aGame, 2, true);
		aBoss.x = 0;
		aBoss.y = 0;
		aLevel.sprites.addElement(aBoss);
		// A box at 100, 100 reaches no sprite, so the result is 0.
		assertEquals(0, aLevel.hitAndDamage(100, 100, 10, 10, (byte) 1));
		assertEquals(1, aLevel.damageAtPoint(62, 42, (byte) 1));
		assertEquals(2, aLevel.hitAndDamage(60, 40, 4, 4, (byte) 5));
		assertEquals(0, aEnemy.health);
		// The boss at the origin gives 0 for a box hit of 100, the ramming case the test name says
		// is spared, but 1 for a box hit of 1 and 3 for a point hit of 100.
		assertEquals(0, aLevel.hitAndDamage(5, 5, 4, 4, (byte) 100));
		assertEquals(1, aLevel.hitAndDamage(5, 5, 4, 4, (byte) 1));
		assertEquals(3, aLevel.damageAtPoint(5, 5, (byte) 100));
	}

	@Test
	public void enemiesExplodeForTheirTimeAndFireByAttackType()
	{
		GameScreen aGame = Phone.playing();
		Enemy aEnemy = enemy(aGame, 0, false);
		// A health-0 enemy enters state 2 and stays there for four updates in all, returning to 0
		// on the fifth.
		aEnemy.update();
		assertEquals(2, aEnemy.state);
		for (int i = 0; i < 3; i++) aEnemy.update();
		assertEquals(2, aEnemy.state);
		aEnemy.update();
		assertEquals(0, aEnemy.state);
		Enemy aBoss = enemy(aGame, 0, true);
		aBoss.update();
		int[] aBursts = aBoss.burstX;
		// A boss stays in state 2 for 41 updates and keeps the same burstX array throughout.
		for (int i = 0; i < 40; i++) aBoss.update();
		assertEquals(2, aBoss.state);
		aBoss.update();
		assertEquals(0, aBoss.state);
		assertSame(aBursts, aBoss.burstX);

		aEnemy = enemy(aGame, 1, false);
		aEnemy.moveMode = 1;
		aEnemy.phaseSpeed = -2;
		aEnemy.amplitude = 3;
		aEnemy.driftX = 1;
		aEnemy.attackType = 2;
		aGame.frameCount = 5;
		aEnemy.update();
		// One update with these movement settings moves the enemy from 60, 40 to 59, 43.
		assertEquals(59, aEnemy.x);
		assertEquals(43, aEnemy.y);
		assertEquals(0, PlayTest.count(aGame, 2, -1)); // fires on every sixth tick only
		aGame.frameCount = 6;
		aEnemy.update();
		assertEquals(1, PlayTest.count(aGame, 2, -1));
		// Attack type 3 on the same frame 6 adds the second enemy shot, the down-left one read
		// below.
		aEnemy.attackType = 3;
		aEnemy.update();
		aEnemy.attackType = 1;
		aEnemy.moveMode = -1;
		aEnemy.driftX = 0;
		// The fighter's shot origin is placed 30 px right of and 40 px below the enemy's x + 8, y
		// + 8, a 3-4-5 triangle, so an aimed shot of 5 px a tick moves 3, 4; the tolerance of 16
		// allows for rounding.
		aGame.player.posX = aEnemy.x + 8 - GameData.shotOriginX + 30;
		aGame.player.posY = aEnemy.y + 8 - GameData.shotOriginY + 40;
		aEnemy.update();
		int[] aVelocity = new int[6];
		int aFound = 0;
		// Enemy shots (active 2) are read in pool order, two values each, and the array holds
		// exactly three shots.
		for (int i = 0; i < 20; i++)
		{
			if(aGame.shots[i].active != 2) continue;
			aVelocity[aFound++] = aGame.shots[i].velX;
			aVelocity[aFound++] = aGame.shots[i].velY;
		}
		assertEquals(-2 << 16, aVelocity[0]); // up-left
		assertEquals(-2 << 16, aVelocity[1]);
		assertEquals(2 << 16, aVelocity[3]); // down-left
		assertEquals(3 << 16, aVelocity[4], 16); // aimed, 5 px a tick
		assertEquals(4 << 16, aVelocity[5], 16);
	}

	@Test
	public void theFighterFiresByWeaponAndBurst()
	{
		GameScreen aGame = Phone.playing();
		Player aPlayer = aGame.player;
		aPlayer.state = 2;
		aGame.frameCount = 4;
		aPlayer.update();
		SteeringBody aShot = aGame.shots[0];
		assertEquals(1, aShot.steerMode);
		// On frame 4 the first shot goes to slot 0 in mode 1, 24 px right of the fighter, in
		// 16.16.
		assertEquals((aPlayer.posX + 24) << 16, aShot.posX);

		aPlayer.weaponType = 5;
		aPlayer.bulletFrame = 1;
		aGame.frameCount = 8;
		// On frame 8, weapon 5 with bullet frame 1 fires one wide shot of damage 4 at x + 29 and
		// two shots in mode 2.
		aPlayer.update(); // wide shot and two diagonal ones
		assertEquals(3, aGame.shots[1].steerMode);
		assertEquals(4, aGame.shots[1].damage);
		assertEquals((aPlayer.posX + 29) << 16, aGame.shots[1].posX);
		assertEquals(2, PlayTest.count(aGame, 1, 2));

		aPlayer.weaponType = -1;
		aPlayer.powerLevel = 1;
		aGame.frameCount = 20;
		aPlayer.update();
		// On frame 20, weapon -1 with power level 1 adds one homing shot, mode 8.
		assertEquals(1, PlayTest.count(aGame, 1, 8)); // the homing extra bullet

		aPlayer.burstTimer = 2;
		aGame.frameCount = 24;
		aPlayer.update();
		assertEquals(1, aPlayer.burstTimer); // no primary shot while the burst counts
		aPlayer.update();
		// The burst timer goes from 2 to 1 and then to -1, the step on which it fires its burst
		// shot.
		assertEquals(-1, aPlayer.burstTimer);
		assertEquals(1, PlayTest.count(aGame, 1, 5));

		for (int i = 0; i < 20; i++) aGame.shots[i].active = 1;
		aGame.frameCount = 40;
		aPlayer.health = 5;
		// With all 20 slots taken no shot is fired, yet health still rises from 5 to 6 on frame
		// 40.
		aPlayer.update(); // a full pool skips the shot
		assertNull(aGame.findFreeShot());
		assertEquals(6, aPlayer.health);
	}

	@Test
	public void shotsLeaveThePoolOffScreenAndHomingOnesTurnToTheTarget()
	{
		GameScreen aGame = Phone.playing();
		SteeringBody aBody = aGame.findFreeShot();
		aBody.active = 1;
		aBody.posX = 129 << 16;
		aBody.steerToward(0, 0);
		// At x 129, right of the 128 px screen, the body is freed (-1) without being moved.
		assertEquals(-1, aBody.active);
		assertEquals(129 << 16, aBody.posX);

		aBody.active = 1;
		aBody.steerMode = 8;
		aBody.posX = 10 << 16;
		aBody.posY = 64 << 16;
		aBody.velX = 4 << 16;
		aBody.velY = 8 << 16;
		TileMap.scrollSpeed = 0;
		// Unsteered, 8 ticks at 8 px down would take y from 64 to 128; steering toward 120, 64
		// turns the velocity to about 8 px right and holds y within 8 px of 64, and scrollSpeed 0
		// keeps the scroll out of the motion.
		for (int i = 0; i < 8; i++) aBody.steerToward(120, 64);
		assertEquals(1, aBody.active);
		assertEquals(8 << 16, aBody.velX, 1 << 14);
		assertEquals(64 << 16, aBody.posY, 8 << 16); // unsteered it would have left the screen
	}

	@Test
	public void theRecordHoldsTheHighScoreLowByteFirstAndIsReadOnlyAlone() throws Exception
	{
		GameScreen aGame = Phone.menu();
		aGame.score = 1234;
		aGame.saveRecords();
		RecordStore aStore = RecordStore.openRecordStore("kR", false);
		byte[] aRecord = aStore.getRecord(1);
		// 1234 is 0x04D2, stored as D2 04 00 00, followed by the sound and vibration flags.
		assertArrayEquals(new byte[] {(byte) 0xD2, 0x04, 0, 0, aGame.soundOn, aGame.vibrationOn}, aRecord);
		assertEquals(1234, Phone.menu().highScore);
		aStore = RecordStore.openRecordStore("kR", false);
		// With a second record in the store the high score is not read, so the next screen starts
		// at 0.
		aStore.addRecord(aRecord, 0, 6);
		aStore.closeRecordStore();
		assertEquals(0, Phone.menu().highScore);
	}
}
