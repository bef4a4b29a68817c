import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// frames of a tile image, drawn through a clip rectangle
public class SpriteSheet
{
	Image image;
	char[] frameData;
	byte frameCount;
	int clipX;
	int clipRight;
	int clipY;
	int clipBottom;
	// drawFrame() scratch vars
	static int frameWidth;
	static int frameHeight;
	static byte centerMode;
	static int centerOffsetX;
	static int centerOffsetY;
	static int drawX;
	static int drawY;
	
	public SpriteSheet(Image aImage, String aUri)
	{
		image = null;
		frameCount = 0;
		clipX = 0;
		clipRight = 0;
		clipY = 0;
		clipBottom = 0;
		try 
		{
			System.gc();
			DataInputStream aStr = new DataInputStream(getClass().getResourceAsStream(aUri));
			loadFrames(aImage, aStr);
			aStr.close();
			aStr = null;
			System.gc();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Width and height are kept as right and bottom edges, which matches only with a 0 origin, as
	 * in all calls here.
	 */
	public void setClipRect(int aClipX, int aClipY, int aClipWidth, int aClipHeight)
	{
		this.clipX = aClipX;
		this.clipRight = aClipWidth;
		this.clipY = aClipY;
		this.clipBottom = aClipHeight;
	}
	
	/**
	 * Draws the whole image clipped to one frame, placed so the frame's source corner lands at the
	 * draw point. Returns false when fully clipped.
	 */
	public final boolean drawFrame(Graphics aGfx, byte aFrame, int aX, int aY, boolean aCentered)
	{
		frameWidth = frameData[(aFrame<<2) + 2];
		frameHeight = frameData[(aFrame<<2) + 3];
		centerMode = 0;
		if(aCentered) centerMode = 1;
		// A 16-wide frame centred at aX 50 starts at 42.
		centerOffsetX = centerMode * (frameWidth >> 1);
		centerOffsetY = centerMode * (frameHeight >> 1);
		// when set, the frame is centred on aX, aY
		drawX = aX - centerOffsetX;
		drawY = aY - centerOffsetY;
		// check off screen left
		if (drawX < clipX)
		{
			frameWidth -= clipX - drawX;
			drawX = clipX;
		}
		if (drawY < clipY)
		{
			frameHeight -= clipY - drawY;
			drawY = clipY;
		}
		// check off screen right
		if (drawX + frameWidth > clipRight)
		{
			frameWidth -= (drawX + frameWidth) - clipRight;
		}
		if (drawY + frameHeight > clipBottom)
		{
			frameHeight -= (drawY + frameHeight) - clipBottom;
		}
		if (frameWidth <= 0 || frameHeight <= 0)
		{
			return false;
		}
		aGfx.setClip(drawX, drawY, frameWidth, frameHeight);
		aGfx.drawImage(image, aX - centerOffsetX - frameData[aFrame<<2], aY - centerOffsetY - frameData[(aFrame<<2) + 1], Graphics.TOP | Graphics.LEFT);
		return true;
	}
	
	public void loadFrames(Image aImage, DataInputStream aStr)
	{
		this.image = aImage;
		frameData = null;
		System.gc();
		try
		{
			// frame count byte, then 4 bytes per frame:
			// x offset in the image, y offset in the image, width, height
			frameCount = (byte) aStr.read();
			frameData = new char[frameCount << 2];
			for (int i = 0; i < (frameCount<<2); i++)
			{
				frameData[i] = (char) (aStr.read() & 0xFF);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
}
