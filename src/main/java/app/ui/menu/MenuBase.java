/*
 * Base for menus: each starts with the standard1 format, carries a font expression, and reports
 * its typeId as its state.
 */
package app.ui.menu;

import app.expression.Expression;
import app.message.Node2;
import app.text.style.StandardFormat;
import app.serial2.Widget2;

public abstract class MenuBase extends Widget2
{
	public MenuBase()
	{
		super(StandardFormat.standard1);
	}
	
	@Override
	public void handleEvent(Node2 event)
	{
		super.handleEvent(event);
	}
	
	public int getState()
	{
		return typeId;
	}
	
	public Expression font;
}
