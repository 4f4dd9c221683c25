package Platform.ui;

import static org.junit.Assert.assertEquals;

import Platform.Browser.C_Canvas;
import app.text.style.StandardFormat;
import app.ui.UiHost;
import app.ui.layout.PageDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The model viewer on a server's page takes a drag, as the scene does in DebugActivity. */
@RunWith(RobolectricTestRunner.class)
public class FrameViewTest {

	@Test
	public void aDragReachesTheModelViewersScene() throws Exception {
		C_Canvas canvas = UiHost.canvas();
		FrameView viewer = new FrameView(StandardFormat.standard1);
		PageDocument page = new PageDocument();
		page.addChild(viewer);
		UiHost.show(canvas, page);

		// two moves of 50 px each, frames drawn in between
		UiHost.touch(canvas, 300, 400, 250, 400, 200, 400, 200, 400);
		assertEquals(100, viewer.scene.speedZ, 0.01);
	}
}
