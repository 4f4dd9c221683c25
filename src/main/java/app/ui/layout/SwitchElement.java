/*
 * Holds two child widgets and shows one depending on screen orientation. The first is used while
 * the screen is taller than wide, the second while it is wider than tall. Every handleEvent
 * rechecks the orientation before dispatch. Layout and select events reach only the active child,
 * while every other event reaches both. The reported width and height are the active child's. read
 * and write keep the two children in the same order.
 */
package app.ui.layout;

import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Node2;
import app.text.style.AppContext;
import app.serial2.ElementSerializer;
import app.serial2.Widget;

import java.io.IOException;

public final class SwitchElement extends Widget {
	private Widget trueChild;
	private Widget falseChild;
	/**
	 * Equal width and height leave this unchanged, so a square screen keeps the previous choice.
	 */
	boolean useFirst = true;
	public SwitchElement(AppContext font) {
		super(font);
	}
	
	@Override
	public final int getWidth() {
		return useFirst? trueChild.getWidth() : falseChild.getWidth();
	}
	
	/**
	 * Because the orientation switch happens first, this event already reaches the newly chosen
	 * child. The Runnable from enterWidget, when not null, runs in finally even if a child throws.
	 */
	@Override
	public final synchronized void handleEvent(Node2 e){
		super.handleEvent(e);
		if(useFirst){
			if(GameController.instance.screenHeight < GameController.instance.screenWidth){
				useFirst = false;
				GameController.pendingAction = 86;
			}
		}else{
			if(GameController.instance.screenHeight > GameController.instance.screenWidth){
				useFirst = true;
				GameController.pendingAction = 87;
			}
		}
		Runnable r = null;
		try{
			r = e.enterWidget(this);
			if(e.kind == EventType.LAYOUT_KIND || e.kind == EventType.SELECT_KIND){
				if(useFirst){
					trueChild.handleEvent(e);
				}else{
					falseChild.handleEvent(e);
				}
			}else{
				trueChild.handleEvent(e);
				falseChild.handleEvent(e);
			}
		}finally{
			if(r!=null){
				r.run();
			}
		}
	}
	
	@Override
	public final int getHeight() {
		return useFirst? trueChild.getHeight() : falseChild.getHeight();
	}
	
	@Override
	public final void read(DataReader reader) throws IOException {
		super.read(reader);
		this.trueChild = ElementSerializer.readElement(reader, style);
		this.falseChild = ElementSerializer.readElement(reader, style);
	}
	
	@Override
	public final void write(DataWriter writer) throws IOException {
		super.write(writer);
		ElementSerializer.writeElement(writer, trueChild);
		ElementSerializer.writeElement(writer, falseChild);
	}
}
