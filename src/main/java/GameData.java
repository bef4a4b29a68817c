/**
 * Static tables shared by the game code. Player reads the fighter half-extents to place its weapon
 * overlay, to spawn its bullets and to clamp its movement, and reads the shot origin to spawn its
 * bullets. frameTable holds one byte row per entry, and creditLines pairs a numeric code string
 * with a line of text.
 */
public class GameData {

	  /**
	   * Kampfjet HitBox
	   */
	  /** Fighter */
	  static byte fighterHalfWidth = 24;
	  /**
	   * Player.update stops moving the fighter down once posY reaches screenHeight minus this
	   * value; fighterHalfWidth does the same on the right edge.
	   */
	  static byte fighterHalfHeight = 12;

	  /**
	   * frameTable
	   * one row of frame data per entry
	   */
	  static byte frameTable[][] =
	  {
	    {4,5,1,  -2,  0,  0,40,3,1, 0,6,0, 1,2,3,2,1,},  // 0
	    {1,20,3,  -1,  0,  0,48,5,1, 1,1,0,},          // 1
	    {3,6,1,  -2,  0,  0,30,2,1, 2,1,0,},            // 2
	    {8,6,1,   1,  0,  1,  -2,3,1, 3,4,-1,},  // 3
	    {8,6,1,   1,  0,  1,  -2,-3,1,3,4,-1,},  // 4
	    {1,1,5,   0,  2,100,  0,0,0, 4,1,0,},       // 5
	    {1,1,5,   0,  2,100,  0,0,0, 5,1,0,},       // 6
	    {4,10,1,   -1,  0,  0,64,2,1, 0,1,0,}, // 7
	    {1,20,3,   -1,  1,  0,48,1,1, 1,1,0,}, // 8
	    {4,8,1,   -2,  0,  0,32,1,1, 2,1,0,}, // 9
	    {3,10,1,   -1,  0,  0,40,1,1, 3,1,0,}, // 10
	    {1,1,5,   0,  2,100,  0,0,0, 4,1,0,}, // 11
	    {1,1,5,   0,  0,100,  0,0,0, 5,1,0,}, // 12
	    {4,3,1,   0,  0,  3, 64,10,1,0,1,0,}, // 13
	    {4,5,1,   -3,  0,  0,80,2,1, 1,1,0,}, // 14
	    {3,8,2,   -1,  0,  0,40,6,1, 2,1,0,}, // 15
	    {4,10,1,   -1,  1,  0,80,5,1, 3,1,0,}, // 16
	    {1,1,5,   0,  0,100,  0,0,0, 4,1,0,}, // 17
	    {1,1,5,   0,  2,100,  0,0,0, 5,1,0,}, // 18
	    {4,10,2,   -1,  0,  0,64,2,1, 0,1,0,}, // 19
	    {4,5,2,   -3,  0,  0,80,2,1, 1,1,0,}, // 20
	    {3,6,2,   -2,  0,  0,30,2,1, 2,1,0,}, // 21
	    {2,10,2,   -1,  1,  0,80,5,1, 3,1,0,}, // 22
	    {1,1,5,   0,  2,100,  0,0,0, 4,1,0,}, // 23
	    {1,1,5,   0,  0,100,  0,0,0, 5,1,0,}, // 24
	  };

	  /**
	   * Shot Offset
	   */
	  static byte shotOriginX = 12;
	  /**
	   * Added to posY to get the spawn Y of every fighter bullet. shotOriginX is used only for the
	   * extra shot enabled by powerLevel.
	   */
	  static byte shotOriginY = 6;

	  /**
	   * Each row holds a code string and a text; rows with code "0" carry an empty text.
	   */
	  static String [][] creditLines =
	  {
	    {"1", "Credits"},
	    {"0", ""},
	    {"2", "(c) 2004 Acme"},
	    {"0",""},
	    {"2", "Acme, Acme Mobile"},
	    {"2", "and their respective"},
	    {"2", "logos are trademarks"},
	    {"2", "and/or registered"},
	    {"2", "trademarks of"},
	    {"2", "Acme Corp."},
	    {"2", "All rights reserved."},
	    {"0",""},
	    {"2", "(c) 2004 Bluefield"},
	    {"0",""},
	    {"3","produced by"},
	    {"2","pixel-works"},
	    {"2","Lindenfeld Studio"},
	  };

}
