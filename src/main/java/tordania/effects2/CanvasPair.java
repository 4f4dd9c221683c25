/*
 * Unpacks a message whose payload is an ObjectList, takes its first two entries as animated
 * sprites, adds each non-null one to the canvas as a widget, and records the start time.
 */
package tordania.effects2;

import Platform.Browser.C_Canvas;

import app.message.Node2;
import app.message.ObjectList;
import app.chat.AnimatedSprite;
import tordania.core.Clock;

public final class CanvasPair
{
	private byte state = 3;
	private int code = -1;
	private AnimatedSprite canvasA;
	private AnimatedSprite canvasB;
	private long startTime;

	public CanvasPair(Node2 msg)
	{
		ObjectList data = (ObjectList)msg.payload;
		canvasA = (AnimatedSprite)data.get(0);
		canvasB = (AnimatedSprite)data.get(1);
		if (canvasA != null)
		{
			C_Canvas.addWidget(canvasA);
		}
		if (canvasB != null)
		{
			C_Canvas.addWidget(canvasB);
		}
		startTime = Clock.now();
	}
}
