/*
 * On click, sends the owner SwitchView's variant to the view itself as a BROADCAST when state is
 * 0, otherwise to Node2.sharedRef under code state.
 */
package Platform.ui;

import app.event.EventType;
import app.message.Node2;

import tordania.view.ClickListener;

final class SwitchRightListener implements ClickListener
{
	final SwitchView owner;

	SwitchRightListener(SwitchView view)
	{
		this.owner = view;
	}

	@Override
	public final void onClick()
	{
		if (this.owner.state == 0)
		{
			this.owner.handleEvent(new Node2(EventType.BROADCAST, this.owner.variant, null));
		} else
		{
			Node2.sharedRef.handleEvent(new Node2(this.owner.state, this.owner.variant, null));
		}
	}
}
