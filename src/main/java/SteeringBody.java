/**
 * A shot in 16.16 fixed point. steerToward() marks it inactive (-1) once it leaves the screen. In
 * mode 8 it adds eight times the normalized direction toward the target and halves the velocity.
 * It then moves by its velocity and the level's scroll.
 */
public class SteeringBody
{
	int posX;
	int posY;
	int velX;
	int velY;
	byte damage;
	byte active;
	byte steerMode;
	GameScreen game;
	
	public void steerToward(int aTargetX, int aTargetY)
	{
		if(posX < 0) this.active = -1;
		if(posY < 0) this.active = -1;
		if(posX>>16 > game.screenWidth) this.active = -1;
		if(posY>>16 > game.screenHeight) this.active = -1;
		if(active == -1) return;
		
		if(steerMode == 8)
		{
			Collision.normalize((aTargetX<<16) - posX, (aTargetY<<16) - posY);
			velX += Collision.nx * 8;
			velY += Collision.ny * 8;
			
			// max speed soft
			velX >>= 1;
			velY >>= 1;
		}

		posX += velX;
		posY += velY;
		posX += -game.level.scrollSpeed << 16;
	}
	
	public SteeringBody(GameScreen aGame)
	{
		posX = 0;
		posY = 0;
		velX = 0;
		velY = 0;
		damage = 1;
		active = -1;
		steerMode = 0; // none
		game = aGame;
	}

}
