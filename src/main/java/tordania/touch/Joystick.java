package tordania.touch;

import com.badlogic.gdx.backends.android.AndroidGL20;

import android.util.FloatMath;

import tordania.core.Clock;
import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.graphics.mesh.Plane;
import tordania.scene.Camera;
import tordania.transform.PointRotationY;

/**
 * On-screen joystick with a base and a knob. The type selects how the knob is limited, and
 * buttonMode and moveMode select what happens on tap and on release.
 */
public final class Joystick implements Widget {
	
	// Behavior modifiers.
	/** Base button action. */
	private byte buttonMode = 0;
	
	/** Base direction action */
	private byte moveMode = 1;
	
	/** Is the button held (press and hold modes)? */
	private boolean buttonHeld = false;
	
	/** Draw the widget? */
	private boolean visible = true;

	/** Was the joystick touched this frame? */
	private boolean touched = false;

	/** Maximum knob distance from center. */
	private float radius;
	
	/** Width in pixels. */
	private float baseWidth = 200f;
	
	/** Height in pixels. */
	private float baseHeight = 200f;
	
	/** Width in pixels. */
	private float knobWidth;
	
	/** Height in pixels. */
	private float knobHeight;
	
	/** Horizontal pixel offset from below selected origin. */
	private float offsetX = 60f;
	
	/** Vertical pixel offset from below selected origin. */
	private float offsetY = 60f;
	
	/** Joystick type */
	private byte type = 0;
	
	/** Alignment of this widget on the screen. */
	private Alignment anchor;
	
	/** Base sprite. */
	private Plane base;
	
	/** Knob in the middle of the original square. */
	private Plane knob;
	
	/** Collision detection for this joystick. */
	private HitBox bounds;

	/** Tap detection for this joystick. */
	private TapGesture tap;
	
	// Texture identifiers.
	private int baseTexture;
	private int knobTexture;
	
	public Joystick(Alignment anchor) {
		this.anchor = anchor;
		
		// The knob is a third of the 200-pixel base; radius 80 keeps the knob centre inside the
		// base.
		knobWidth = 200f / 3f;
		knobHeight = 200f / 3f;
		radius = 80f;
		
		// The type is always set to 0, so only the 360 textures are loaded.
		type = 0;
		
		switch (type) {
		case 0: // 360
			baseTexture = GameContext.getTextureManager().registerMaterialName("joystickfree");
			knobTexture = GameContext.getTextureManager().registerMaterialName("joystickbutton");
			break;
		case 1: // X axis
			baseTexture = GameContext.getTextureManager().registerMaterialName("joystick1");
			knobTexture = GameContext.getTextureManager().registerMaterialName("joystickbutton");
			break;
		case 2: // Y axis
			baseTexture = GameContext.getTextureManager().registerMaterialName("joystick1");
			knobTexture = GameContext.getTextureManager().registerMaterialName("joystickbutton");
			break;
		case 3: // XY cross
			baseTexture = GameContext.getTextureManager().registerMaterialName("joystick2");
			knobTexture = GameContext.getTextureManager().registerMaterialName("joystickbutton");
			break;
		case 4: // XY rhombus (4x)
			baseTexture = GameContext.getTextureManager().registerMaterialName("joystick4");
			knobTexture = GameContext.getTextureManager().registerMaterialName("joystickbutton");
			break;
		}
		
		base = new Plane(baseWidth, baseHeight, 1f, 1f, false, false);
		base.getState().depthTest = false;
		base.getState().blend = true;
		base.getMaterial().setTexture(baseTexture);
		
		knob = new Plane(knobWidth, knobHeight, 1f, 1f, false, false);
		knob.getState().depthTest = false;
		knob.getState().blend = true;
		knob.getMaterial().setTexture(knobTexture);

		bounds = new HitBox();
		bounds.setSize(baseWidth, baseHeight);
		
		// A tap allows up to a quarter of the base width of total movement (50 pixels).
		tap = new TapGesture(baseWidth / 4f);
	}
	
	// Calculates the straight line distance between two points.
	private float distanceFromCenter(float x, float y) {
		// Center the radius on the original image.
		final float centerX = base.getRootNode().getPosition(Axis.X);
		final float centerY = base.getRootNode().getPosition(Axis.Y);

		// Straight-line distance from the base centre as it was last placed by update.
		final float distance = FloatMath.sqrt((x - centerX) * (x - centerX)
				+ (y - centerY) * (y - centerY));

		return distance;
	}
	
	@Override
	public final void update() {
		// Perform the correct offset depending upon position.
		// viewport[2] is the screen width, viewport[3] the screen height.
		int[] viewport = Camera.getViewport();
		
		switch (anchor) {
		case Center:
			base.addNode(new PointRotationY(viewport[2] / 2f + offsetX,
	                viewport[3] / 2f + offsetY, 0, 0));
			// The knob is placed back on the base centre every update, which undoes any drag
			// position before rendering.
			knob.addNode(new PointRotationY(viewport[2] / 2f + offsetX,
	                viewport[3] / 2f + offsetY, 0, 0));
			break;
		case UpperLeft:
			base.addNode(new PointRotationY(baseWidth / 2f + offsetX,
					viewport[3] - baseHeight / 2f - offsetY, 0, 0));
			knob.addNode(new PointRotationY(baseWidth / 2f + offsetX,
					viewport[3] - baseHeight / 2f - offsetY, 0, 0));
			break;
		case UpperRight:
			base.addNode(new PointRotationY(viewport[2] - baseWidth / 2f - offsetX,
					viewport[3] - baseHeight / 2f - offsetY, 0, 0));
			knob.addNode(new PointRotationY(viewport[2] - baseWidth / 2f - offsetX,
					viewport[3] - baseHeight / 2f - offsetY, 0, 0));
			break;
		case LowerLeft:
			base.addNode(new PointRotationY(baseWidth / 2f + offsetX, baseHeight / 2f + offsetY,
					0, 0));
			knob.addNode(new PointRotationY(baseWidth / 2f + offsetX, baseHeight / 2f + offsetY,
					0, 0));
			break;
		case LowerRight:
			base.addNode(new PointRotationY(viewport[2] - baseWidth / 2f - offsetX,
					baseHeight / 2f + offsetY, 0, 0));
			knob.addNode(new PointRotationY(viewport[2] - baseWidth / 2f - offsetX,
					baseHeight / 2f + offsetY, 0, 0));
			break;
		default:
			break;
		}
		
		// Center the bounds on the base (same as drawing)
		bounds.setCenter(base.getRootNode().getPosition(Axis.X),
			base.getRootNode().getPosition(Axis.Y));
	}

	@Override
	public final void render(AndroidGL20 gl, Camera c) {
		if (visible) {
			base.render(gl, c, null);
			knob.render(gl, c, null);
		}
	}
	
	@Override
	public final boolean touchDown(float x, float y) {
		touched = bounds.contains(x, y);
		if (touched) {
			tap.start(x, y);
		}
		return touched;
	}
	
	public final boolean isTouched() {
		return touched;
	}

	@Override
	public final boolean touchDragged(float x, float y) {
		// Tap movement is tracked even for drags that began outside the bounds.
		tap.move(x, y);
		
		// X and Y positions of base.
		final float centerX = base.getRootNode().getPosition(Axis.X);
		final float centerY = base.getRootNode().getPosition(Axis.Y);
		
		final float diffX = x - centerX;
		final float diffY = y - centerY;

		switch (type) {
		case 0:
			// 360 joystick: keep the knob within the radius.
			final float distance = distanceFromCenter(x, y);

			if (distance > radius) {
				float finalDistanceY;
				float finalDistanceX;
				
				// The absolute direction cosines; the sign is restored by the comparisons below.
				// For example, a touch at (+120, +160) from the centre has distance 200, so the
				// knob goes to (48, 64).
				finalDistanceY = FloatMath.sqrt(diffY
						* diffY)
						/ distance;
				finalDistanceX = FloatMath.sqrt(diffX
						* diffX)
						/ distance;

				if (x > centerX) {
					knob.getRootNode().setPosition(Axis.X,
						finalDistanceX * radius + centerX);
				}
				else {
					knob.getRootNode().setPosition(Axis.X,
						centerX - finalDistanceX * radius);
				}
				
				if (y > centerY) {
					knob.getRootNode().setPosition(Axis.Y,
						finalDistanceY * radius + centerY);
				}
				else {
					knob.getRootNode().setPosition(Axis.Y,
						centerY - finalDistanceY * radius);
				}	
			} else {
				// Inside the radius the knob follows the finger exactly.
				knob.getRootNode().setPosition(x, y, 0);
			}
			break;
		case 1: // X axis
			if (x > centerX + radius) {
				x = centerX + radius;
			}
			if (x < centerX - radius) {
				x = centerX - radius;
			}

			knob.getRootNode().setPosition(Axis.X, x);
			break;
		case 2: // Y axis
			if (y > centerY + radius) {
				y = centerY + radius;
			}
			if (y < centerY - radius) {
				y = centerY - radius;
			}

			knob.getRootNode().setPosition(Axis.Y, y);
			break;
		case 3: // XY cross
			// Near-vertical means |dx| is at most half of |dy|. In the diagonal gap between the
			// two tests the knob keeps its last position.
			if (Math.abs(diffX) <= (Math.abs(diffY) / 2f)) {
				knob.getRootNode().setPosition(Axis.Y, Clock.clamp(centerY - radius, centerY + radius, y));
				knob.getRootNode().setPosition(Axis.X, centerX);
			} else if (Math.abs(diffY) <= (Math.abs(diffX) / 2f)) {
				knob.getRootNode().setPosition(Axis.X, Clock.clamp(centerX - radius, centerX + radius, x));
				knob.getRootNode().setPosition(Axis.Y, centerY);
			}
			break;
		case 4: // XY rhombus (four directional)
			// Dead zone of 12 by 28 pixels for radius 80; the knob stays where it was.
			if (Math.abs(diffX) < (radius * 0.15f) && Math.abs(diffY) < (radius * 0.35f)) {
				// Inside the dead zone, do nothing.
			} else if (Math.abs(diffX) <= (Math.abs(diffY) / 4f)) {
				knob.getRootNode().setPosition(Axis.Y, Clock.clamp(centerY - radius, centerY + radius, y));
				knob.getRootNode().setPosition(Axis.X, centerX);
			} else if (Math.abs(diffY) <= (Math.abs(diffX) / 4f)) {
				knob.getRootNode().setPosition(Axis.X, Clock.clamp(centerX - radius, centerX + radius, x));
				knob.getRootNode().setPosition(Axis.Y, centerY);
			} else {
				// y = mx + b
			
				// m = (y - y0) / (x - x0)
				// m = 1, x0 = 0, b = 0
				// y = x
			
				// 45 degree angle
			    if (distanceFromCenter(x, y) > radius) {
			    	float finalDistanceY;
					float finalDistanceX;
				
					// Both are sin(45°) ≈ 0.707, so a diagonal beyond the radius lands about 56.6
					// pixels from the centre on each axis.
					finalDistanceY = FloatMath.sin(45f * (float)(Math.PI / 180f));
					finalDistanceX = FloatMath.sin(45f * ((float)(Math.PI / 180f)));

					if (x > centerX) {
						knob.getRootNode().setPosition(Axis.X,
							centerX + radius * finalDistanceX);
					}
					else {
						knob.getRootNode().setPosition(Axis.X,
							centerX - radius * finalDistanceX);
					}
					
					if (y > centerY) {
						knob.getRootNode().setPosition(Axis.Y,
							finalDistanceY * radius + centerY);
					}
					else {
						knob.getRootNode().setPosition(Axis.Y,
							centerY - finalDistanceY * radius);
					}	
			    } else {
			    	final float finalDistance;
			    	
			    	// Inside the radius a diagonal uses the larger axis for both axes, which keeps
			    	// the knob on the 45° line.
			    	if (Math.abs(diffX) > Math.abs(diffY)) {
			    		finalDistance = Math.abs(diffX);
			    	} else {
			    		finalDistance = Math.abs(diffY);
			    	}
			    	
			    	knob.getRootNode().setPosition(
			    		diffX > 0 ? centerX + finalDistance : centerX - finalDistance,
						diffY > 0 ? centerY + finalDistance : centerY - finalDistance, 0);	
			    }
				
		        
			}
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public final void dispose() {
		base.reset();
		knob.reset();
	}

	@Override
	public final void touchUp() {
		// The tap check runs before moveMode, so with the default moveMode 1 the knob is centred
		// again whatever the tap did.
		if (tap.isTap()) {
			switch (buttonMode) {
			case 0: // No action
				break;
			case 1: // Button snap back to center
				knob.getRootNode().setPosition(Axis.X, base.getRootNode().getPosition(Axis.X));
				knob.getRootNode().setPosition(Axis.Y, base.getRootNode().getPosition(Axis.Y));
				break;
			case 2: // Press and hold
				buttonHeld = true;
				break;
			case 3: // Center with press and hold
				knob.getRootNode().setPosition(Axis.X, base.getRootNode().getPosition(Axis.X));
				knob.getRootNode().setPosition(Axis.Y, base.getRootNode().getPosition(Axis.Y));
				buttonHeld = true;
				break;
			}
			// touched is cleared here and again at the end, so it always ends false.
			touched = false;
		}
		
		switch (moveMode) {
		case 0: // No action
			break;
		case 1: // Directional snap back to center
			knob.getRootNode().setPosition(Axis.X, base.getRootNode().getPosition(Axis.X));
			knob.getRootNode().setPosition(Axis.Y, base.getRootNode().getPosition(Axis.Y));
			break;
		case 2: // Joystick holds position on Y axis
			// Keeps the knob at the current deflection along the axis, with its sign taken from
			// which side of the centre it is on, and centres the other axis.
			knob.getRootNode().setPosition(Axis.Y, ((knob.getRootNode().getPosition(Axis.Y) >= base.getRootNode().getPosition(Axis.Y)) ? 1f : -1f) * (getDeflection() * radius) + base.getRootNode().getPosition(Axis.Y));
			knob.getRootNode().setPosition(Axis.X, base.getRootNode().getPosition(Axis.X));
			break;
		case 3: // Joystick holds position on X axis
			knob.getRootNode().setPosition(Axis.X, ((knob.getRootNode().getPosition(Axis.X) >= base.getRootNode().getPosition(Axis.X)) ? 1f : -1f) * (getDeflection() * radius) + base.getRootNode().getPosition(Axis.X));
			knob.getRootNode().setPosition(Axis.Y, base.getRootNode().getPosition(Axis.Y));
			break;
		}
		
		touched = false;
	}
	
	/** Makes a tap snap the knob back to center. */
	public final void setButtonFollow() {
		buttonMode = 1;
	}
	
	/** Makes the knob snap back to center on release. */
	public final void setMoveFollow() {
		moveMode = 1;
	}
	
	/** Returns total displacement vector length */
	public final float getDeflection() {
		// X and Y positions of base.
		final float centerX = base.getRootNode().getPosition(Axis.X);
		final float centerY = base.getRootNode().getPosition(Axis.Y);
		final float knobX = knob.getRootNode().getPosition(Axis.X);
		final float knobY = knob.getRootNode().getPosition(Axis.Y);
		
		// Knob distance as a fraction of the radius; 1.0 at the clamp edge in the 360 mode.
		return FloatMath.sqrt((knobX - centerX) * (knobX - centerX) + (knobY - centerY) * (knobY - centerY)) / radius;
	}

	/** Returns x-axis displacement vector between -1.0 and 1.0 */
	public final float getNormalizedX() {
		// The range is only [-1, 1] while the knob stays clamped. In the rhombus diagonal case
		// each axis reaches about 0.707.
		return (knob.getRootNode().getPosition(Axis.X) - base.getRootNode().getPosition(Axis.X)) / radius;
	}

	/** Returns y-axis displacement vector between -1.0 and 1.0 */
	public final float getNormalizedY() {
		return (knob.getRootNode().getPosition(Axis.Y) - base.getRootNode().getPosition(Axis.Y)) / radius;
	}
}
