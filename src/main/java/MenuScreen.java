/*
 * Walks a MenuItem tree. current is the highlighted item, and its parent supplies the title and
 * the sibling list that navigate() cycles through and renderMenu() draws.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class MenuScreen
{
	MenuItem current;
	MenuItem root;
	GameScreen game;
	
	public int navigate(int aDir)
	{
		// Up and down wrap around the siblings, so up from the first item selects the last.
		if(current == null) return 0;
		// up
		if(aDir == 0)
		{
			MenuItem aParent = this.current.parent;
			int aIndex = aParent.children.indexOf(this.current);
			--aIndex;
			if(aIndex == -1) aIndex = aParent.children.size() - 1;
			this.current = (MenuItem) aParent.children.elementAt(aIndex);
		}
		// down
		if(aDir == 1)
		{
			MenuItem aParent = this.current.parent;
			int aIndex = aParent.children.indexOf(this.current);
			++aIndex;
			if(aIndex == aParent.children.size()) aIndex = 0;
			this.current = (MenuItem) aParent.children.elementAt(aIndex);
		}
		// enter
		if(aDir == 2)
		{
			// back
			if(this.current.value == -1)
			{
				this.current = this.current.parent;
				if(this.current.parent == null)
				{
					System.exit(0);
				}
				return 0;
			}
			// more
			if(this.current.value == 1)
			{
				this.current = (MenuItem) this.current.children.elementAt(0);
				return 0;
			}
			// terminal (leaf node)
			return this.current.value;
		}
		return 0; 
	}
	
	public void renderMenu(Graphics aGfx)
	{
		aGfx.setClip(0, 0, game.screenWidth, game.screenHeight);
		
		aGfx.setColor(255,255,0);
		aGfx.drawString(this.current.parent.label, game.screenWidth >> 1, 40, Graphics.TOP | Graphics.HCENTER);

		aGfx.setColor(255,255,255);
		// Items stack 10 pixels apart from y 56, below the title at 40; the current item gets a
		// filled bar and black text.
		int aY = 56;
		MenuItem aItem;
		Enumeration aEnum = this.current.parent.children.elements();
		while (aEnum.hasMoreElements())
		{
			aItem = (MenuItem) aEnum.nextElement();
			if(aItem == this.current)
			{
				aGfx.setColor(50,50,140);
				aGfx.fillRect(0, aY, game.screenWidth, 10);
				aGfx.setColor(0,0,0);
				aGfx.drawString(aItem.label, game.screenWidth >> 1, aY, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				aGfx.setColor(255,255,255);
				aGfx.drawString(aItem.label, game.screenWidth >> 1, aY, Graphics.TOP | Graphics.HCENTER);
			}
			aY += 10;
		}
	}
	
	public MenuScreen(GameScreen aGame)
	{
		root = new MenuItem();
		current = null;
		this.game = aGame;
	}
}
