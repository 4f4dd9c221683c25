/*
 * On click, sends the owner SwitchView's level to the view itself as a BROADCAST when state is 0,
 * otherwise to Node2.sharedRef under code state.
 */
package Platform.ui;

import app.event.EventType;
import app.message.Node2;

import tordania.view.ClickListener;

final class SwitchLeftListener implements ClickListener
{
	final SwitchView owner;

	SwitchLeftListener(SwitchView view)
	{
		this.owner = view;
	}

	@Override
	public final void onClick()
	{
		if (this.owner.state == 0)
		{
			this.owner.handleEvent(new Node2(EventType.BROADCAST, this.owner.level, null));
		} else
		{
			Node2.sharedRef.handleEvent(new Node2(this.owner.state, this.owner.level, null));
		}

	}
}
