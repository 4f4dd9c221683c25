/*
 * Menu layer that applies the registered style texture before each event, then lets anchor and
 * alignment events aimed at its own type, or broadcast, change its flags and alignment. flags hold
 * horizontal anchoring in bits 0-1 and vertical anchoring in bits 2-3, and alignment is kept
 * between 0 and 2. read and write follow the stream version: from 24, flags, alignment and an
 * optional style share one byte; from 34 the offsets follow; from 48 the enabled flag.
 */
package app.ui.menu;

import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Node2;
import app.message.value.InputEvent;
import app.message.value.JsonData;
import app.serial2.Widget;

import java.io.IOException;

public abstract class MenuItem extends MenuBase
{
	public MenuItem()
	{
	}

	@Override
	public void handleEvent(Node2 event)
	{
		// The texture is set before the base handler runs, so drawing further down uses it.
		if(event.target != null)
			event.target.screenInfo.setTexture(GameController.instance.styleRegistry.getStyle(style), style);
		
		super.handleEvent(event);

		if(event.kind == typeId || event.kind == EventType.BROADCAST)
		{
			if(event.code == EventType.SET_ANCHOR)
			{
				if(event.payload instanceof JsonData)
				{
					String flags = ((JsonData)event.payload).text;
					
					// Earlier anchor bits are cleared, so a new anchor replaces the old one
					// instead of merging with it.
					this.flags = 0;

					// L gives horizontal bits 1, C gives 3 and R gives 2; another first char leaves 0.
					switch(flags.charAt(0))
					{
					case 'L':
					case 'l':
						this.flags |= 1;
						break;
					case 'C':
					case 'c':
						this.flags |= 3;
						break;
					case 'R':
					case 'r':
						this.flags |= 2;
						break;
					}

					// T gives vertical bits 4, C gives 12 and B gives 8. Payload text must hold at
					// least two chars or charAt throws.
					switch(flags.charAt(1))
					{
					case 'T':
					case 't':
						this.flags |= 4;
						break;
					case 'C':
					case 'c':
						this.flags |= 12;
						break;
					case 'B':
					case 'b':
						this.flags |= 8;
						break;
					}
				}
			}
			else if(event.code == EventType.SET_ALIGNMENT)
			{
				if(event.payload instanceof InputEvent)
				{
					alignment = ((InputEvent)event.payload).flags;

					// Clamped to 0..2; for example 5 becomes 2 and -1 becomes 0.
					if(alignment < 0)
						alignment = 0;

					if(alignment > 2)
						alignment = 2;
				}
			}
		}
	}
	
	public abstract Widget getDefaultTile();
	public abstract Widget getFocusedTile();
	
	@Override
	public void read(DataReader in)
	throws IOException
	{
		super.read(in);
		
		if(in.version >= 24)
		{
			// bits 0-3 hold the flags, bits 4-5 the alignment, bit 6 marks a following style value
			byte format = in.readByte();

			flags = (byte)(format & 15);
			alignment = (byte)((format >> 4) & 3);
			
			// A style int follows only when bit 6 is set; otherwise style keeps its current value.
			if((format >> 6) > 0)
				style = in.readInt();
		}
		else
		{
			// Before version 24, flags arrive as a full int narrowed to a byte and alignment as
			// its own byte, with no style.
			flags = (byte)in.readInt();
			alignment = in.readByte();
		}

		if(in.version >= 34)
		{
	        offsetX = in.readInt();
	        offsetY = in.readInt();
		}

		if(in.version >= 48)
			this.enabled = in.readBoolean();
    }
    
	@Override
	public void write(DataWriter out)
	throws IOException
	{
		super.write(out);

		if(out.version >= 24)
		{
			if(style != 0)
			{
				// Bit 64 is written only when style is nonzero, telling read to expect the int;
				// alignment 1, flags 5 and style 9 write 0x55, then 9.
				out.writeByte((alignment << 4) | 64 | flags);
				out.writeInt(style);
			}
			else
				out.writeByte((alignment << 4) | flags);
		}
		else
		{
			out.writeInt(flags);
			out.writeByte(alignment);
		}

		if(out.version >= 34)
		{
	        out.writeInt(offsetX);
	        out.writeInt(offsetY);
		}

		if(out.version >= 48)
			out.writeBoolean(this.enabled);
	}

	public byte alignment = 2;
	public byte flags = 0;
	
	public int offsetX = 0;
	public int offsetY = 0;
	
	protected int originX = 0;
	public final int getOriginX() { return originX; }
	/**
	 * Set by subclasses, e.g. from the focused tile's width.
	 */
	protected int contentWidth = 0;
	public final int getContentWidth() { return contentWidth; }

	/**
	 * Key into the style registry; from version 24, zero is left out of the stream.
	 */
	public int style = 0;

	/**
	 * Stored only from version 48, so older streams keep true.
	 */
	private boolean enabled = true;
	public final boolean isEnabled() { return enabled; }
}
