package tordania.picking;

import android.content.Context;
import android.util.FloatMath;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * <p> This class encapsulates a decelerating fling animation. </p>
 */
public final class FlingScroller {

	/**
	 * density * 160 gives pixels per inch, so friction scales with screen density.
	 */
	private FlingScroller(Context context, boolean flywheel) {
		mDpi = context.getResources().getDisplayMetrics().density * 160.0f;
		mFriction = ViewConfiguration.getScrollFriction() * (386.0878f * mDpi);
		mFlywheel = flywheel;
	}
	
	/**
	 * <p> This object defines an animation over time. </p>
	 * @param context
	 */
	public FlingScroller(Context context) {
		// Flywheel mode, which lets a new fling add to a running one, is on only when the app
		// targets API 11 or later.
		this(context, context.getApplicationInfo().targetSdkVersion >= 11 /* Build.VERSION_CODES.HONEYCOMB */);
	}

	/**
	 * The scroller is in "fling" mode
	 */
	private int mMode;

	/**
	 * Fling start x-coordinate
	 */
	private int mStartX;

	/**
	 * Fling start y-coordinate
	 */
	private int mStartY;

	/**
	 * The current x-coordinate
	 */
	private int mCurrX;

	/** 
	 * The current y-coordinate
	 */
	private int mCurrY;

	/**
	 * Start time of the animation
	 */
	private long mStartTime;

	/**
	 * The time span
	 */
	private int mDuration;

	/**
	 * Reciprocal of the duration
	 */
	private float mDurationReciprocal;

	/**
	 * Distance to scroll on x
	 */
	private float mDeltaX;

	/**
	 * Distance to scroll on y
	 */
	private float mDeltaY;

	/**
	 * Is animating finished? 
	 */
	private boolean mFinished = true;

	/** 
	 * Optional interpolator for the scroll mode
	 */
	private Interpolator mInterpolator = null;

	/**
	 * Flywheel variables.
	 */
	private final float mDpi;
	private float mFriction;
	private boolean mFlywheel;

	/**
	 * Initial velocity of the current fling
	 */
	private float mVelocity;

	/**
	 * That's the minimum x for fling
	 */
	private int mFlingMinX;

	/**
	 * That's the maximum x for fling
	 */
	private int mFlingMaxX;

	/**
	 * That's the minimum y value for fling
	 */
	private int mFlingMinY;

	/**
	 * That's the maximum y value for fling    
	 */
	private int mFlingMaxY;

	/**
	 * Final x-coordinate
	 */
	private int mFinalX;

	/**
	 * Final y-coordinate
	 */
	private int mFinalY;


	private static final int NB_SAMPLES = 100;
	private static final float[] SPLINE = new float[NB_SAMPLES + 1];

	/**
	 * About 2.73. Both fling duration and distance are derived from it.
	 */
	private static float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));
	private static float ANTI_GRAVITY_PREVENT_DECELERATION_PRODUCT = 800;
	private static float ANDROID_SPLINE_STAIR_END_POS = 0.4f;
	private static float ANDROID_SPLINE_OTHER = 1.0f - ANDROID_SPLINE_STAIR_END_POS;

	/** Scale of the viscous fluid effect */
	private static float ANDROID_STIFFNESS_STATIC;
	private static float ANDROID_NORMALIZE_SPLINE_VALUE;

	static {
		// SPLINE holds the distance fraction at each of 101 evenly spaced time fractions. For each
		// alpha, x_guess is bisected until the curve's time term is within 1e-5 of alpha. x_min
		// carries over because alpha only increases.
		float x_min = 0.0f;
		for (int i = 0; i <= NB_SAMPLES; i++) {
			final float alpha = (float) i / NB_SAMPLES;
			float x_max = 1.0f;

			float x_guess, coef;
			do {
				// Compute the point
				x_guess = (x_max - x_min) / 2.0f + x_min;
				coef = 3.0f * x_guess * (1.0f - x_guess);
				float tx = ((1.0f - x_guess) * ANDROID_SPLINE_STAIR_END_POS + ANDROID_SPLINE_OTHER * x_guess)
						* coef + x_guess * x_guess * x_guess;
				if (Math.abs(tx - alpha) < 1E-5) break;
				if (tx > alpha) x_max = x_guess;
				else x_min = x_guess;
			} while (true);

			// Now, get the result
			SPLINE[i] = x_guess * x_guess * x_guess + coef;
		}
		// Forced to 1 so the last table entry lands exactly on the final position.
		SPLINE[NB_SAMPLES] = 1.0f;

		ANDROID_STIFFNESS_STATIC = 8.0f;
		// we force a normalization at start
		ANDROID_NORMALIZE_SPLINE_VALUE = 1.0f;
		// splineEase multiplies by this value, so it must be 1 while splineEase(1) is measured.
		// The result makes splineEase(1) equal 1.
		ANDROID_NORMALIZE_SPLINE_VALUE = 1.0f / splineEase(1.0f);
	}

	/*
	 * Viscous fluid easing
	 */
	private static float splineEase(float x) {
		x *= ANDROID_STIFFNESS_STATIC;
		// Both branches equal about 0.3679 at x = 1, so the curve is continuous where they meet.
		return (x < 1.0f ? x - (1.0f - (float) Math.exp(-x))
				: (1.0f - (float) Math.exp(1.0f - x)) * 0.63212055f + 0.36787945f) * ANDROID_NORMALIZE_SPLINE_VALUE;
	}

	/**
	 * Force finish scrolling
	 */
	public final void forceFinished() {
		mFinished = true;
	}

	/**
	 * Trigger and set velocity
	 * @param startX
	 * @param startY
	 * @param velocityX
	 * @param velocityY
	 */
	public final void fling(int startX, int startY, int velocityX, int velocityY) {
		// A running fling's velocity is reduced linearly by friction over the elapsed time and
		// split along its direction. It is added only when both axis signs match the new fling.
		if (mFlywheel && !mFinished) {
			// The last fling velocity decays according to scroller friction amount
			float oldVel = mVelocity - mFriction*(int)(AnimationUtils.currentAnimationTimeMillis() - mStartTime)/2000.0f;

			// Split the old velocity along the direction of the running fling
			float velDiffX = this.mFinalX - this.mStartX;
			float velDiffY = mFinalY - this.mStartY;
			float subResultant = FloatMath.sqrt(velDiffX*velDiffX + velDiffY*velDiffY);
			float oldVelComponentX = velDiffX/subResultant*oldVel;
			float oldVelComponentY = oldVel*(velDiffY/subResultant);

			// The new velocity is the sum of old velocity and fling velocity component wise
			if(Math.signum(velocityX) == Math.signum(oldVelComponentX) && Math.signum(velocityY) == Math.signum(oldVelComponentY)) {
				velocityX = (int) (oldVelComponentX + velocityX);
				velocityY = (int) (oldVelComponentY + velocityY);
			}
		}

		mMode = 1;
		mFinished = false;

		final float velocity = mVelocity = FloatMath.sqrt(velocityX*velocityX + velocityY*velocityY);

		// Duration of the deceleration
		final double log = Math.log(ANDROID_SPLINE_STAIR_END_POS * velocity / ANTI_GRAVITY_PREVENT_DECELERATION_PRODUCT);   
		mDuration = (int) (1000.0 * Math.exp(log / (DECELERATION_RATE - 1.0)));

		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mStartX = startX;
		mStartY = startY;

		// With zero velocity the direction is unused, since the distance is 0.
		float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;  // direction      
		float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

		int totalDistance = 
			(int) (Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * log) * ANTI_GRAVITY_PREVENT_DECELERATION_PRODUCT);

		// Unbounded limits, so the clamps below never change the result.
		mFlingMinX = Integer.MIN_VALUE;
		mFlingMaxX = Integer.MAX_VALUE;
		mFlingMinY = Integer.MIN_VALUE;
		mFlingMaxY = Integer.MAX_VALUE;

		mFinalX = Math.round(coeffX * totalDistance) + startX;       
		mFinalX = Math.min(mFinalX, mFlingMaxX);
		mFinalX = Math.max(mFinalX, mFlingMinX);

		mFinalY = Math.round(coeffY * totalDistance) + startY;
		mFinalY = Math.min(mFinalY, mFlingMaxY);
		mFinalY = Math.max(mFinalY, mFlingMinY); 
	}

	/**
	 * Get current X
	 * @return
	 */
	public final int getCurrX() {
		return mCurrX;
	}

	/**
	 * <p>Get current Y value</p>
	 * @return
	 */
	public final int getCurrY() {
		return mCurrY;
	}

	/**
	 * This method updates the scroller curve
	 * @return false once the animation has finished
	 */
	public final boolean computeScrollOffset() {
		if (mFinished) {
			return false;
		}

		int currentAnimationTime = (int) (AnimationUtils.currentAnimationTimeMillis() -mStartTime);

		if (currentAnimationTime < mDuration) {

			// Mode 0 eases over mDeltaX and mDeltaY. fling() is the only setter of mMode and
			// always sets 1.
			switch (mMode) {
				case 0 :
					final float t = currentAnimationTime * mDurationReciprocal;

					float distanceCoefficient = 
						mInterpolator == null ? splineEase(t) : mInterpolator.getInterpolation(t);

						mCurrX = mStartX + Math.round(distanceCoefficient * mDeltaX);                            

						mCurrY = mStartY + Math.round(distanceCoefficient * mDeltaY);

						break;
				case 1 :
					// Normalized time
					float x = (float) (currentAnimationTime) / mDuration;  
					// time < mDuration keeps x below 1, so index is at most 99 and index + 1 stays
					// within SPLINE.
					final int index = (int) (NB_SAMPLES * x);
					final float t_inf = (float) index / NB_SAMPLES;
					final float t_sup = (float) (index + 1) / NB_SAMPLES;
					final float d_inf = SPLINE[index];
					final float d_sup = SPLINE[index + 1];
					// Linear interpolation between neighbouring entries. For x = 0.253 it takes
					// 30% of the way from SPLINE[25] to SPLINE[26].
					x = (x - t_inf) / (t_sup - t_inf) * (d_sup - d_inf) + d_inf;

					mCurrX = mStartX + Math.round(x * (mFinalX - mStartX));

					// Bound the x coordinates
					mCurrX = Math.min(mCurrX, mFlingMaxX);
					mCurrX = Math.max(mCurrX, mFlingMinX);

					mCurrY = mStartY + Math.round(x * (mFinalY - mStartY));
					// Bound the y coordinates
					mCurrY = Math.min(mCurrY, mFlingMaxY);
					mCurrY = Math.max(mCurrY, mFlingMinY);

					if (mCurrX == mFinalX && mCurrY == mFinalY) {

						mFinished = true;
					}
					break;

			}
		}

		else {
			// Once the duration has passed, the position snaps to the final point.
			mCurrX = mFinalX;
			mCurrY = mFinalY;
			mFinished = true;
		}

		// Still true on the call that finishes, so callers read the final position once. Only the
		// next call returns false.
		return true;
	}
}
