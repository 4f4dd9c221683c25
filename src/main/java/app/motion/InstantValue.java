/*
 * Animation variant with no easing: both hooks copy the target straight into the current position,
 * so it arrives on the next update or advance.
 */
package app.motion;

public final class InstantValue extends AnimatedValue {
    @Override
    protected final void step() {
        currentX = targetX;
        currentY = targetY;
    }

    @Override
    protected final void snapStep() {
        currentX = targetX;
        currentY = targetY;
    }

    @Override
    public final String toString() { return "CLASS{20}"; }
}
