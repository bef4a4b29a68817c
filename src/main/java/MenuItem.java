/*
 * A menu tree node; addChild creates a labelled, valued child linked back to this parent.
 */
import java.util.Vector;

public class MenuItem
{
	String label;
	Vector children;
	int value;
	MenuItem parent;

	public MenuItem()
	{
		children = new Vector(1,1);
		parent = null;
	}
	
	public void addChild(int aValue, String aLabel)
	{
		MenuItem aNode = new MenuItem();
		aNode.value = aValue;
		aNode.label = aLabel;
		aNode.parent = this;
		children.addElement(aNode);
	}
}
