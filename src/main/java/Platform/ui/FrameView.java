/*
 * Shows a ModelViewerScene inside a frame image. The scene is created on the first DRAW from the
 * serialized cardIndex and sized to the next power of two of the widget's larger side. LAYOUT
 * makes the widget square and resizes any existing scene. Each DRAW paints the frame, renders the
 * scene, and draws its texture in the inner area while the origin is shifted. ACTIVATE and DRAW
 * both publish the scene to C_Canvas.pendingScene.
 */
package Platform.ui;

import Platform.Browser.C_Canvas;

import app.event.EventType;
import app.expression.NamedNullExpression;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Node2;
import app.text.style.AppContext;
import app.serial2.Widget2;

import app.atlas.AtlasManager;

import tordania.scene2.ModelViewerScene;

import app.shader.Shaders;
import app.texture.Texture;

import java.io.IOException;

public final class FrameView extends Widget2
{
	private static NamedNullExpression frameImage = new NamedNullExpression("!frameBild.png");
	ModelViewerScene scene;
	int cardIndex = 0;
	
	public FrameView(AppContext context)
	{
		super(context);
	}

	@Override
	public final synchronized void handleEvent(Node2 event) {
		if (event.code == EventType.CAPTURE) {
			// CAPTURE events are marked handled here and get no other processing.
			event.wrapper = EventType.HANDLED;
		} else if (event.code == EventType.ACTIVATE) {
			C_Canvas.pendingScene = this.scene;
		} else if (event.code == EventType.DRAW) {
			if (this.scene == null) {
				this.scene = new ModelViewerScene(this.cardIndex);
				// Both sides use the larger dimension, so the scene texture is square even when
				// the widget is not.
				int frameSize = Math.max(this.computeWidth(event), this.computeHeight(event));
				this.scene.resize(Texture.nextPowerOfTwo(frameSize), Texture.nextPowerOfTwo(frameSize));
			}
			// Each draw renews the hand-off, as GameView does, so the scene keeps taking touches.
			C_Canvas.pendingScene = this.scene;

			event.target.screenInfo.drawWithBounds(frameImage, this);
			// inner picture area is placed inside the 512-unit frame image
			int insetX = this.width * 70 / 512;
			int insetY = this.height * 70 / 512;
			int innerWidth = this.width * 372 / 512;
			int innerHeight = this.height * 372 / 512;
			// The origin moves to the inner area's corner for the scene draw. The translate below
			// must undo exactly this, or later drawing lands offset.
			event.translate(this.posX + insetX, this.posY + insetY);
			this.scene.drawFrame(GameView.glState.handle);
			Shaders.clearActiveProgram();
			event.target.screenInfo.drawTexturedRect(innerWidth, innerHeight, innerHeight, innerWidth, AtlasManager.pushPair(this.scene.getTextureId(), this.scene.getAlphaTextureId()), this.scene.getTextureBounds());
			event.translate(-this.posX - insetX, -this.posY - insetY);
		} else if (event.code == EventType.LAYOUT && event.target != null) {
			// The side is the larger of screen width and height, each first clamped to the canvas
			// view size. For example, an 800x480 screen with a 720x720 view gives max(720, 480) =
			// 720.
			int frameSize = Math.max(Math.min(event.target.screenWidth, C_Canvas.viewSize.x), Math.min(event.target.screenHeight, C_Canvas.viewSize.y));
			this.height = frameSize;
			this.width = frameSize;
			if (this.scene != null) {
				this.scene.resize(Texture.nextPowerOfTwo(frameSize), Texture.nextPowerOfTwo(frameSize));
			}
		}

	}

	@Override
	public final void read(DataReader buffer) throws IOException
	{
		super.read(buffer);
		// cardIndex follows the base fields and must be read in the same order write uses. It is
		// only used when the scene is first created, so changing it later has no effect on an
		// existing scene.
		this.cardIndex = buffer.readCompactInt();
	}

	@Override
	public final void write(DataWriter out) throws IOException
	{
		super.write(out);
		out.writeCompactInt(this.cardIndex);
	}
}
