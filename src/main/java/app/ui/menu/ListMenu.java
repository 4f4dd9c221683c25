/*
 * A list menu that keeps its rows in a frame wrapped by a scroll pane, with a vector of values
 * kept in parallel with the rows so the selected row can be reported as a value. handleEvent and
 * handleBackground shift the event into local coordinates and pick a style, then call
 * dispatchEvent, which sends layout, paint, key and action events through the scroller and sizes
 * the list. read and write store the base fields, the frame, the selection, the visible row count
 * and the values in one fixed order, and read rebuilds the layout from what it loaded. A drop-down
 * passed to restoreState is handled once, on the next event that has a target.
 */
package app.ui.menu;

import Platform.Browser.C_Canvas;

import app.event.EventType;
import app.expression.Expression;
import app.expression.ParamExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.io.FormatException;
import app.main.GameController;
import app.message.Dispatchable;
import app.message.Node2;
import app.message.NumberSerializer;
import app.message.value.IntValue;
import app.ui.script.Command;
import app.ui.script.Dispatcher;
import app.ui.script.ItemData;
import app.sprite.SpriteList;
import app.text.style.StandardFormat;
import app.serial2.Component;
import app.serial2.Widget;
import app.chat.AnimatedSprite;
import app.chat.ComboBox;
import app.ui.layout.Frame;
import app.ui.layout.ScrollPane;
import app.ui.widget.ProgressBar;

import java.io.IOException;
import java.util.Vector;

public final class ListMenu extends MenuItem
{
	/**
	 * Command sent to the shared node after an action on a row that is not a combo box; wrapped as
	 * keyHandler, it also backs the label on each of the three tiles.
	 */
	static Command keyMap = new Command('g', EventType.BROADCAST, EventType.CLOSE, null);
	
	static ItemData keyHandler = Dispatcher.wrapCommand(keyMap);
	
	public ListMenu()
	{
		// Layout runs first, and then alignment 1 replaces the base default of 2.
		initLayout();
		alignment = 1;
	}
		
	/**
	 * Points children at the frame's own child list and freezes it, copies the selection into the
	 * frame, sets margins, applies the unfocused style and turns on autoCommit for each Frame row.
	 * read calls it again after loading, so rows read later get the same setup.
	 */
	private void initLayout()
	{
		children = content.children;
		children.freeze();

		content.selectedIndex = selectedIndex;
		
		content.setMargins(2, 2, 3, 3);
		
		applyStyle(0);

		for(int i = 0; i < children.size(); ++i)
		{
			if(children.get(i) instanceof Frame)
				((Frame)children.get(i)).autoCommit = true;
		}
	}

	/**
	 * While a current combo box is in drop state 1 or 2, its backgrounds and select icon win, and
	 * the scroller overlay alpha becomes the negated drop width. Otherwise i picks from
	 * normalStyles and focusStyles, so it must be 0 (background pass) or 1 (focused paint).
	 */
	private void applyStyle(int i)
	{
		if(ComboBox.current != null)
		{
			switch(ComboBox.current.dropState)
			{
			case 1:

				font = ComboBox.bottomBackground;
				content.background = null;
				content.overlay = ComboBox.selectIcon;

	            scroller.overlayAlpha = -ComboBox.current.getDropWidth();

				return;

			case 2:

				font = ComboBox.bottomBackgroundActive;
				content.background = null;
				content.overlay = ComboBox.selectIcon;

	            scroller.overlayAlpha = -ComboBox.current.getDropWidth();
				
				return;
			}
		}

		font = normalStyles[i];
		content.background = null;
		content.overlay = focusStyles[i];
	}

	private void dispatchEvent(Node2 event)
	{
		// A drop-down stored by restoreState is used on the first event with a target. With a
		// skinned texture, each Frame row whose first sprite resolves to the same font name as
		// standard1 gets the fixed opacity.
		if(pendingItem != null && event.target != null)
		{
			ComboBox next = pendingItem;

	        if(ComboBox.isSkinned(GameController.instance.screenInfo.texture) && children != null)
	        {
	        	Widget child;

                for(int i = 0; i < children.size(); ++i)
                {
                	child = children.get(i);

                	if(child instanceof Frame)
                	{
                		SpriteList list = ((Frame)child).children;

                		if(list != null && list.size() > 0)
                		{
                			Widget sprite = list.get(0);

                			if(sprite.style.apply(event.target.screenInfo.texture).fontName.equals(StandardFormat.standard1.apply(event.target.screenInfo.texture).fontName))
                			{
                				((Frame)child).applyOpacity(0xffe9b9);
                			}
                		}
                	}
                }
	        }

			// Cleared so the skin pass runs only once per restore.
			pendingItem = null;
		}
		
		// Requires selectedIndex to lie within children; when a combo box is selected it keeps its
		// own handling, so the base handler is skipped.
		Widget selected = children.get(selectedIndex);

    	if(!(selected instanceof ComboBox))
    	{
    		super.handleEvent(event);
    	}

		// On select-item, the last value equal to the payload sets the selection. With no match
		// the selection stays as it was, and the selected value is written to event.wrapper either
		// way.
		if(event.kind == typeId || event.kind == EventType.BROADCAST)
		{
			if(event.code == EventType.SELECT_ITEM)
			{
				if(event.payload instanceof Dispatchable)
				{
					Dispatchable node = (Dispatchable)event.payload;

					for(int i = 0; i < items.size(); ++i)
					{
						if(items.elementAt(i).equals(node))
						{
							if(i < 0)
								selectedIndex = 0;
							else if(i >= items.size())
								selectedIndex = items.size() - 1;
							else
								selectedIndex = i;
						}
					}
				}

				event.wrapper = items.elementAt(selectedIndex);
			}
		}

		if(event.code == EventType.LAYOUT)
		{
			// The event is narrowed to yOffset wide for the scroller, and the finally block
			// restores the previous size even if the scroller throws.
			Runnable restoreOffset = event.setSize(yOffset, event.target.screenHeight);

			try
			{
				scroller.width = width = yOffset;
				scroller.handleEvent(event);

				height = 7;

				// This overrides the serialized row count, so up to 40 rows count toward the
				// height.
				visibleRows = 40;

				// the height ends below the last listed row
				for(int i = 0; i < visibleRows; ++i)
				{
					if(i < children.size())
					{
						// Each row must be a Component; its bottom plus 6 replaces the height,
						// e.g. posY 30 and height 20 give 56.
						Component component = (Component)children.get(i);

						int top = component.posY;
						height = component.height + top + 6;
					}
				}

				// Capped at half the screen less 10; a screen 480 high allows at most 230.
				if(height > event.target.screenHeight / 2 - 10)
					height = event.target.screenHeight / 2 - 10;
				scroller.height = height;
			}
			finally
			{
				restoreOffset.run();
			}
		}
		else
		{
			if(event.code == EventType.PAINT)
			{
				if(font != null)
					event.target.screenInfo.drawInBounds(font, this);

				// Clips to the inner area: the top margin doubled sets the clip top, and both
				// margins doubled are taken off the height.
				event.target.screenInfo.clipRect(0, content.marginTop * 2, width, height - (content.marginTop + content.marginBottom) * 2);
			}

			try
			{
				scroller.handleEvent(event);
			}
			finally
			{
				// The clip pushed for paint is popped even if the scroller throws.
				if(event.code == EventType.PAINT)
					event.target.screenInfo.popClip();
			}

			// A key or a tap (whose layout moved the selection to the pointer) chooses the row.
			if(event.code == EventType.KEY_PRESSED || event.code == EventType.ACTION)
			{
				int index = 0;
				int test = content.children.getSelectedIndex();

				// With no selection (-1), row 0 is used.
				if(test != -1)
					index = test;

				content.selectedIndex = index;
				selectedIndex = index;
			}
		}
    }

	/**
	 * Sets this as the event parent and shifts coordinates by posX, posY, shifting back in finally
	 * so a throw leaves the event unshifted. Paint uses the focused style, and layout sets yOffset
	 * to half the screen width unless fixedHeight is set.
	 */
	@Override
	public final void handleEvent(Node2 event)
	{
		event.parent = this;
		
		event.translate(posX, posY);
		
		try
		{
			if(event.code == EventType.PAINT)
				applyStyle(1);

			if(event.code == EventType.LAYOUT && !fixedHeight)
				yOffset = (int)((double)event.target.screenWidth * 0.5D);

			dispatchEvent(event);

	    	if(event.code == EventType.ACTION)
	    	{
		    	if(!(children.get(selectedIndex) instanceof ComboBox))
		    		Node2.sharedRef.handleEvent(keyMap);
	    	}
		}
		finally
		{
			event.translate(-posX, -posY);
		}
		
		// Runs after the coordinates are restored. In a menu of type GT1LS, an action whose
		// selected value is an IntValue of 7 starts a CloseTask on a new thread, so the delayed
		// close does not block event handling.
		if(event.code == EventType.ACTION && typeId == EventType.byName("GT1LS"))
		{
			Object tag = items.elementAt(selectedIndex);

			if(tag instanceof IntValue && ((IntValue)tag).value == 7)
			{
				new Thread(new CloseTask(this)).start();
			}
		}
	}

	/**
	 * For drop states 1 and 2, sets the top and bottom margins of each Frame row and of the
	 * scroller to half of getUnit, then sets the frame margins from the arrow size and the drop
	 * width. Other states change nothing.
	 */
	public final void resizeForItem(ComboBox dropDown)
	{
		switch(dropDown.dropState)
		{
		case 1:
	    case 2:
			{
				int size = children.size();
				int marginY = getUnit() / 2;

			    for(int i = 0; i < size; ++i)
			    {
			    	Widget w = children.get(i);
			    	if(w instanceof Frame)
			    	{
			    		((Frame)w).setMarginTop(marginY);
			    		((Frame)w).setMarginBottom(marginY);
			    	}
	    		}
			    
		    	scroller.setTopMargin(marginY);
		    	scroller.setBottomMargin(marginY);
	    	
			    content.setMargins(
	            		dropDown.getArrowSize(),
	            		dropDown.getDropWidth(),
	            		marginY, marginY);
			}
		}
	}

	/**
	 * The larger screen side divided by 75 with integer division; an 800 by 480 screen gives 10.
	 */
	public static int getUnit()
	{
		return Math.max(GameController.instance.screenWidth, GameController.instance.screenHeight) / 75;
	}

	/**
	 * Background pass: key, pointer and action events are dropped, and the rest reach
	 * dispatchEvent with the unfocused style and a yOffset of the full screen width. Unlike
	 * handleEvent, it does not set the event parent or send keyMap.
	 */
	public final void handleBackground(Node2 event)
	{
		if(event.code == EventType.KEY_PRESSED ||
		   event.code == EventType.POINTER_PRESSED ||
		   event.code == EventType.POINTER_DRAGGED ||
		   event.code == EventType.POINTER_RELEASED ||
		   event.code == EventType.ACTION)
			return;

		event.translate(posX, posY);

		try
		{
			if(event.code == EventType.PAINT)
				applyStyle(0);
			if(event.code == EventType.LAYOUT)
				yOffset = event.target.screenWidth;
			dispatchEvent(event);
		}
		finally
		{
			event.translate(-posX, -posY);
		}
    }

	/**
	 * If read throws, pendingItem is left as it was; otherwise the next event with a target runs
	 * the skin pass for this drop-down.
	 */
	public final void restoreState(DataReader in, ComboBox dropDown)
	throws IOException
	{
		this.read(in);

		this.pendingItem = dropDown;
	}

	/**
	 * The order must match write: base fields, frame, selected index, row count as one byte, value
	 * count, then each value.
	 */
	@Override
	public final void read(DataReader in)
	throws IOException
	{
		try
		{
	        super.read(in);
	        content.read(in);

	        selectedIndex = in.readInt();

			// Runs after content and the selected row are read so children, styles and the
			// overlay follow the loaded rows.
			initLayout();
	        visibleRows = in.readByte();

	        // Old values are dropped first, so a second read replaces them instead of appending.
	        items.removeAllElements();
	        
	        int count = in.readInt();

	        for(int i = 0; i < count; ++i)
	        {
	        	Dispatchable o = NumberSerializer.readValue(in);

				// A value that reads as null stops the read with a format error naming its index.
				if(o == null)
					throw new FormatException("vPrimitiveKey[" + i + "]==null");

	        	items.addElement(o);
	        }
		}
		catch(IOException e)
		{
			// On any I/O failure the rows and values are emptied before rethrowing, so a half-read
			// list is not left behind.
			content.clearChildren();
			items.removeAllElements();
			
			throw e;
		}
    }

	@Override
	public final void write(DataWriter out)
	throws IOException
	{
		super.write(out);

		content.write(out);

		out.writeInt(selectedIndex);
		// Only the low 8 bits are written; read takes them back with readByte.
		out.writeByte(visibleRows);
		out.writeInt(items.size());

		for(int i = 0; i < items.size(); ++i)
		{
			// Each value must be a Dispatchable, or the cast throws.
			NumberSerializer.writeValue(out, (Dispatchable)items.elementAt(i));
		}
	}
	
	@Override
	public final Widget getDefaultTile()
	{
		return null;
	}

	/**
	 * Requires selectedIndex to lie within children.
	 */
	public final Widget getSelectedTile()
	{
		return children.get(selectedIndex);
	}

	/**
	 * Set by restoreState and cleared by dispatchEvent after one use.
	 */
	ComboBox pendingItem = null;

	@Override
	public final Widget getFocusedTile()
	{
		Widget tile;
		
		switch((flags % 4))
		{
		case 3: tile = centerKey;
		case 2: tile = rightKey;
		case 1: tile = leftKey;
		}

		// Chosen by position against the view width minus this width, with 20 pixels of slack.
		// With view 240 and width 100 the point is 140: posX 100 gives left, 130 center and 170
		// right.
		if(posX + 20 < C_Canvas.viewSize.x - getWidth())
			tile = leftKey;
		else if(posX > C_Canvas.viewSize.x - getWidth() + 20)
			tile = rightKey;
		else
			tile = centerKey;

		// Read back through getContentWidth.
		this.contentWidth = tile.getWidth();

		return tile;
	}

    @Override
    public final String toString()
    {
    	return "CLASS{13}";
    }

    /**
     * Serialized, though layout resets it to 40.
     */
    public int visibleRows = 3;
	/**
	 * Index into both children and items; layout and key handling copy it into the frame.
	 */
	private int selectedIndex = 0;
	/**
	 * Width handed to the scroller on layout, set from the screen width by each of the two entry
	 * points.
	 */
	private int yOffset;
    
    private final Frame content = new Frame();
    /**
     * Events passed to the scroller reach the frame's rows.
     */
    private final ScrollPane scroller = new ScrollPane(content);

    /**
     * Values held in parallel with the rows, matched by index.
     */
    private final Vector items = new Vector();

    /**
     * Replaced in initLayout by the frame's own list.
     */
    public SpriteList children = new SpriteList();
    public boolean fixedHeight = false;

	/**
	 * Indexed by applyStyle's argument; both focus entries are the same expression.
	 */
	private final Expression[] normalStyles = new Expression[] { ParamExpression.tag59, ParamExpression.tag60 };
	private final Expression[] focusStyles = new Expression[] { ParamExpression.tag61, ParamExpression.tag61 };

	// tiles

    ProgressBar leftKey = new ProgressBar(new AnimatedSprite("Закрыть", keyHandler), null, null, (byte)0);
    /**
     * centerKey and rightKey hold the same keyHandler sprite as leftKey, placed in the second and
     * third slot.
     */
    ProgressBar centerKey = new ProgressBar(null, new AnimatedSprite("Закрыть", keyHandler), null, (byte)0);
    ProgressBar rightKey = new ProgressBar(null, null, new AnimatedSprite("Закрыть", keyHandler), (byte)0);
}
