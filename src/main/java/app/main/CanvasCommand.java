package app.main;

import Platform.Browser.C_Canvas;

/**
 * Action that draws the image its canvas name names, centred; the stored canvas is never used by
 * execute.
 */
final class CanvasCommand implements Action
{
    private final String canvasName;
    private final C_Canvas canvas;
    
    public CanvasCommand(final String canvasName, final C_Canvas canvas) {
        this.canvasName = canvasName;
        this.canvas = canvas;
    }
    
    @Override
    public final void execute() {
        C_Canvas.drawCenteredImage(this.canvasName);
    }
}
