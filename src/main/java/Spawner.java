/**
 * Emits a run of enemies of one type from a fixed screen point. On each game frame divisible by
 * spawnInterval, spawnEnemy() builds an Enemy from row spawnType of GameData.frameTable and
 * appends it to the level's sprites, then decrements spawnCount. The row gives the centring flag
 * (column 8, which also shifts x by 24), health, drift, attack and move mode, and two speeds that
 * each get a random change of -1, 0 or 1. It also gives the sheet index and the frames: column 11
 * of -1 picks one random frame below column 10, otherwise column 10 counts the listed frames. In
 * move mode 3, y is offset by sine(spawnCount*333).
 */
public class Spawner
{
	byte spawnCount;
	byte spawnInterval;
	byte spawnType;
	int spawnX;
	int spawnY;
	GameScreen game;
	
	public Spawner(GameScreen game)
	{
		this.spawnCount = 0;
		this.spawnInterval = 1;
		this.spawnType = 0;
		this.spawnX = 0;
		this.spawnY = 0;
		this.game = game;
	}

	public void spawnEnemy()
	{
		if (this.game.frameCount % this.spawnInterval != 0) return;
		Enemy spr = new Enemy(this.game);
		// get row offset for type
		int aSpawnId = spawnType;
	
		if(GameData.frameTable[aSpawnId][8] == 1) spr.centered = true;
		spr.x = this.spawnX;
		if (spr.centered) spr.x += 24;
		spr.y = this.spawnY;
		spr.health = GameData.frameTable[aSpawnId][2];
		spr.driftX = GameData.frameTable[aSpawnId][3];
		spr.attackType = GameData.frameTable[aSpawnId][4];
		spr.moveMode = GameData.frameTable[aSpawnId][5];
		spr.phaseSpeed = (byte) (GameData.frameTable[aSpawnId][6] + this.game.random.nextInt() % 2); // phase step, or X speed
		spr.amplitude = (byte) (GameData.frameTable[aSpawnId][7] + this.game.random.nextInt() % 2); // sine amplitude, or Y speed
		// sine waver, init by count
		if (spr.moveMode == 3) spr.y += (Collision.sine(spawnCount * 333) * spr.amplitude) >> 16;
		spr.spriteSheet = this.game.level.enemySheets[GameData.frameTable[aSpawnId][9]];
		spr.explosionSheet = this.game.player.explosionSprite;
		if(GameData.frameTable[aSpawnId][11] != -1)
		{
			spr.frameCount = GameData.frameTable[aSpawnId][10];
			spr.frameSequence = new byte[spr.frameCount];
			for (byte i = 0; i < spr.frameCount; i++)
			{
				spr.frameSequence[i] = GameData.frameTable[aSpawnId][11+i];
			}
		}
		else
		{
			// single random frame
			spr.frameCount = 1;
			spr.frameSequence = new byte[spr.frameCount];
			spr.frameSequence[0] = (byte) Math.abs(this.game.random.nextInt() % GameData.frameTable[aSpawnId][10]);
		}
		this.game.level.sprites.addElement(spr);
		this.spawnCount--;
	}
}
