/*
 * Makes a transform's scale pulse between threshold minus amplitude and threshold plus amplitude.
 * With no axis set, Y scale moves one way while X and Z move the other. Each bounce shrinks
 * amplitude and rate, and once amplitude reaches zero the effect turns off and leaves a uniform
 * scale of threshold.
 */
package tordania.effects;

import tordania.core.Clock;
import tordania.geometry.Axis;
import tordania.transform.Transform;

// DampedSway - damped oscillation effect on scale
//

/**
 * The DampedSway effect oscillates a node's scale up and down, while damping
 * down the movement until the effect becomes inactive.
 *
 */
public final class DampedSway implements Effect
{
	private long lastTime;
	private float rate;
	private float amplitude;
	private float threshold;
	private float decayStep;
	private boolean directionUp = false;
	private boolean active = true;
	private Axis axis = null;

	public DampedSway()
	{
		super();
		lastTime = Clock.now();
		rate = 0.01f;
		amplitude = 1.0f;
		threshold = 6.0f;
		decayStep = 0.25f;
	}

	@Override
    public final boolean isActive()
	{
		return active;
	}

	@Override
    public final boolean apply(final Transform settings)
	{
		if (!active)
		{
			return false;
		}
		final long currentTime = Clock.now();
		long increment = currentTime - lastTime;
		// Caps the step so a long gap between calls moves the scale by at most 75 units' worth,
		// which is 0.75 at the starting rate.
		if (increment > 75)
		{
			increment = 75;
		}
		float delta = increment * rate;
		if (directionUp)
		{
			float upper = 0;
			if (axis == null)
			{
				upper = settings.getScale(Axis.Y) + delta;
			} else
			{
				upper = settings.getScale(axis) + delta;
			}
			// An overshoot snaps all three scales to the band's extremes instead of keeping the
			// overshoot, and the direction then flips.
			if (upper > (threshold + amplitude))
			{
				if (axis == null)
				{
					settings.setScale(threshold - amplitude, threshold 
							+ amplitude, threshold - amplitude);
				} else
				{
					settings.setScale(axis, upper);
				}
				directionUp = false;
				// Each bounce removes 0.00025 from rate, floored at 0.00001, and 0.25 from
				// amplitude. With the defaults, the fourth bounce brings amplitude to 0.
				rate -= decayStep * 0.001f;
				if (rate < 0.00001f)
				{
					rate = 0.00001f;
				}
				amplitude -= decayStep;
			} else
			{
				if (axis == null)
				{
					settings.setScale(settings.getScale(Axis.X) - delta, 
							upper, settings.getScale(Axis.Z) - delta);
				} else
				{
					settings.setScale(axis, upper);
				}
			}
		} else
		{
			float upper = 0;
			if (axis == null)
			{
				upper = settings.getScale(Axis.Y) - delta;
			} else
			{
				upper = settings.getScale(axis) - delta;
			}
			if (upper < (threshold - amplitude))
			{
				if (axis == null)
				{
					settings.setScale(threshold + amplitude, threshold 
							- amplitude, threshold + amplitude);
				} else
				{
					settings.setScale(axis, upper);
				}
				directionUp = true;
				rate -= decayStep * 0.001f;
				if (rate < 0.00001f)
				{
					rate = 0.00001f;
				}
				amplitude -= decayStep;
			} else
			{
				if (axis == null)
				{
					settings.setScale(settings.getScale(Axis.X) + delta, 
							upper, settings.getScale(Axis.Z) + delta);
				} else
				{
					settings.setScale(axis, upper);
				}
			}
		}
		lastTime = currentTime;
		// Rate is floored above zero, so the amplitude test is what ends the effect. The final
		// uniform scale undoes the last stretch.
		if (rate <= 0 || amplitude <= 0)
		{
			active = false;
			if (axis == null)
			{
				settings.setScale(threshold);
			} else
			{
				settings.setScale(axis, threshold);
			}
		}
		return true;
	}
}
