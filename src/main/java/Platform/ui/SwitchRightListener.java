package Platform.ui;

import app.event.EventType;
import app.message.Node2;

import tordania.callback.Action;

/**
 * Same as the left listener, but it sends the owner's variant value instead of the level.
 */
final class SwitchRightListener implements Action
{
	final SwitchView owner;

	SwitchRightListener(SwitchView view)
	{
		this.owner = view;
	}

	@Override
	public final void perform()
	{
		if (this.owner.state == 0)
		{
			this.owner.handleEvent(new Node2(EventType.BROADCAST, this.owner.variant, null));
		} else
		{
			Node2.router.handleEvent(new Node2(this.owner.state, this.owner.variant, null));
		}
	}
}
