package stuffs.social;

import app.event.EventType;
import app.message.Node2;
import app.message.value.IntValue;

/** Tells the game server that a share did not go through: the post id and its network (2 = VK). */
final class StatsReporter {
	static void reportResult(int postId, byte source) {
		// Does nothing when Node2.sharedRef is null; the message kind is looked up as "share".
		if (Node2.sharedRef != null) Node2.sharedRef.handleEvent(new Node2(EventType.lookupId("share"), source, new IntValue(postId)));
	}
}
