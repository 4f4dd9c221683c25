package app.message;

/**
 * Запоминает смещение полотна узла и восстанавливает его вместе с областью отсечения при запуске.
 */
public final class OffsetRestore implements Runnable {
    public OffsetRestore(Node2 r) {
        node = r;

        // Without a target the saved offsets stay 0, and run() does nothing.
        if (node.target != null) {
            savedX = node.target.screenInfo.getExtentX();
            savedY = node.target.screenInfo.getExtentY();
        }
    }

    @Override
    public final void run() {
        if (node.target != null) {
            node.target.screenInfo.popClip();
            // The clip is popped first, matching the clipRect in enterWidget. Translating by the
            // difference returns to the saved offset, whatever translations happened in between.
            node.target.screenInfo.translate(-node.target.screenInfo.getExtentX() + savedX, -node.target.screenInfo.getExtentY() + savedY);
        }
    }

    /** первоначальное сохранения позицию по Х **/
    int savedX;

    /** первоначальное сохранения позицию по У **/
    int savedY;

    /** сылка на узел **/
    final Node2 node;
}
