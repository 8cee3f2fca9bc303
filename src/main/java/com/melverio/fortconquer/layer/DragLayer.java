/*
 * Scrolls the layer along x by touch drag, with inertia, friction and a spring pull-back.
 * onAreaTouched records finger positions and times, turns drag deltas into the velocity V, and
 * fires the onPressDown, onPressUp and onClick hooks. onManagedUpdate then adds spring and
 * friction forces into V each frame, moves the layer, and calls onStop on every frame it rests
 * with the finger up. Both sides share V, signal, delay and isScrolling. Every setPosition reruns
 * updateSpring, which fills spring with the offset the layer is pulled by; the base version keeps
 * it zero.
 */
package com.melverio.fortconquer.layer;

import android.util.FloatMath;

import com.melverio.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.input.touch.TouchEvent;

public class DragLayer extends SmartEntity {

	// status
	protected final Vector cur = new Vector(0, 0); // touch current position
	protected final Vector prev = new Vector(0, 0); // touch previous position
	protected final Vector grab = new Vector(0, 0); // touch down position

	protected final Vector init = new Vector(0, 0); // position initialized.

	protected final Vector spring = new Vector(0, 0); // spring bound

	/**
	 * 0 while a finger is down, 1 after it lifts; onManagedUpdate uses it to choose between
	 * hold-to-stop and free movement.
	 */
	protected int signal = 1;

	/**
	 * Set once a drag passes P_SENSITIVE or a frame moves the layer; a release while it is false
	 * counts as a click.
	 */
	protected boolean isScrolling = false;
	protected boolean enableDrag = true;

	// parameters
	protected final Vector P_F_F = new Vector(50f, 0); // negative kinetic friction
	protected final long P_TIME_SENSITIVE = 20; // time delay for calculate speed.
	protected final Vector P_ZERO = new Vector(0, 0); // zero delta .
	protected final Vector P_V_STOP = new Vector(20f, 20f); // as if stop
	protected final Vector P_K = new Vector(30f, 0); // spring factor
	protected final float P_V_ATU = 1300f; // max up velocity
	/**
	 * Keeps x and zeroes y, so every velocity, threshold and force here acts along x only.
	 */
	protected final Vector P_S = new Vector(1f, 0); // speed factor, positive for friction
	/**
	 * Distance along x, in screen pixels since prev, before a move becomes a scroll.
	 */
	protected final float P_SENSITIVE = 30f;
	/**
	 * A scrolling move shorter than this counts as holding still and shortens delay.
	 */
	protected final float P_S_SENSITIVE = 8f;
	protected final Vector P_B_S = new Vector(75f, 75f); // beyond spring allowed

	// temp data
	protected final Vector F_F = new Vector(0, 0); // friction acceleration
	protected final Vector F_S = new Vector(0, 0); // spring acceleration
	protected final Vector F_T = new Vector(0, 0); // current total acceleration
	protected final Vector V = new Vector(0, 0); // velocity
	protected final Vector A = new Vector(0, 0); // acceleration
	protected final Vector MOVE = new Vector(0, 0); // current delta
	protected final Vector temp = new Vector(0, 0); // temp vector

	/**
	 * Forces are divided by this, so acceleration is ten times the force.
	 */
	protected final float M = 0.1f; // toucher mass
	protected float D2V = 2.5f;

	/**
	 * Seconds left before a held finger stops the layer; counts down only while signal is 0.
	 */
	protected float delay = 0;
	protected final float P_HOLD_DELAY = 0.3f;
	protected final float P_HOLD_DOWN_DELAY = 0.4f;
	protected final float P_NORMAL_DELAY = 50f;

	protected long prevMs = 0;
	protected long curMs = 0;

	public DragLayer(final float x, final float y) {

		super(x, y);
		init.reset(x, y);
	}

	@Override
	public boolean contains(float pX, float pY) {
		return true;
	}

	public boolean isEnableDrag() {
		return enableDrag;
	}

	@Override
	public final boolean onAreaTouched(TouchEvent touchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		// Raw screen coordinates, so deltas do not change when the layer itself moves.
		cur.reset(touchEvent.getMotionEvent().getX(), touchEvent.getMotionEvent().getY());
		curMs = System.currentTimeMillis();

		if (touchEvent.isActionDown()) {// press down
			signal = 0;
			// Arms the hold timer: if no move refreshes delay within 0.4 s, onManagedUpdate zeroes
			// V and the layer halts under the finger.
			delay = P_HOLD_DOWN_DELAY;
			isScrolling = false;
			prev.reset(cur);
			grab.reset(cur);
			prevMs = curMs;
			onPressDown(touchEvent.getX(), touchEvent.getY());
		} else if (touchEvent.isActionMove() && enableDrag) {// slide
			// Any move gives a long delay so the layer is not stopped mid-drag.
			delay = P_NORMAL_DELAY;
			if (contains(touchEvent.getX(), touchEvent.getY())) {
				if (isScrolling != true
						&& temp.reset(cur).minus(prev).multiply(P_S).getLength() > P_SENSITIVE) {
					isScrolling = true;
				}
				if (isScrolling) {
					if (temp.reset(cur).minus(prev).multiply(P_S).getLength() < P_S_SENSITIVE) {
						delay = P_HOLD_DELAY;
					}
					// Samples only after more than 20 ms, so dt stays large enough for a steady
					// speed; shorter moves add up against the older prev.
					if (curMs - prevMs > P_TIME_SENSITIVE) {
						// New V is the mean of old V and the sample, with y cleared. Example: 50
						// px in 40 ms gives 50*1000/(40*2.5) = 500, so V goes from 0 to 250.
						V.add(temp.reset(cur).minus(prev).multiply(1000)
								.divideBy((float) (curMs - prevMs) * D2V)).multiply(P_S).divideBy(2);
						prev.reset(cur);
						prevMs = curMs;
					}
				}
			} else {
				// Resets the baseline so coming back inside does not count as one large jump.
				prev.reset(cur);
				prevMs = curMs;
			}
		} else if (touchEvent.isActionUp()) {// press up
			onPressUp(touchEvent.getX(), touchEvent.getY());
			if (isScrolling) {
				// Caps fling speed at 1300 while keeping its direction; unit() rescales V in
				// place.
				if (temp.reset(V).getLength() > P_V_ATU) {
					V.unit().multiply(P_V_ATU);
				}
			} else {
				onClick(touchEvent.getX(), touchEvent.getY());
			}
			isScrolling = false;
			signal = 1;
		}
		return true;
	}

	protected void onPressDown(float x, float y) {

	}

	protected void onPressUp(float x, float y) {

	}

	protected void onClick(float x, float y) {

	}

	@Override
	protected final void onManagedUpdate(float pSecondsElapsed) {

		// Finger held still past delay: drop all motion so the layer stays put.
		if (delay <= 0 && signal == 0) {
			V.reset(P_ZERO);
			A.reset(P_ZERO);
			F_S.reset(P_ZERO);
		}

		if (delay >= 0 && signal == 0) {
			delay -= pSecondsElapsed;
		}

		if (spring.greatAbsOr(P_ZERO)) {
			// Spring force is 30 times the x offset; spring.x = 10 gives 300, i.e. 3000 px/s²
			// after dividing by M.
			F_S.reset(P_K).multiply(spring).multiply(P_S);
		} else {
			F_S.reset(P_ZERO);
		}

		if (V.lessEqAbsAnd(P_V_STOP)) {
			F_F.reset(P_ZERO);
		} else {
			// Friction opposes V along x with fixed size 50, and is zero at or below the stop
			// speed of 20.
			F_F.reset(V).multiply(P_S).unit().multiply(P_F_F).multiply(-1.0f);
		}

		F_T.reset(P_ZERO);
		F_T.add(F_S);
		F_T.add(F_F);

		// Without friction, a spring force no larger than 50 is dropped, leaving the layer at
		// rest.
		if (F_F.equals(P_ZERO) && F_T.lessEqSqrt(P_F_F)) {
			F_T.reset(P_ZERO);
		}

		if (F_T.equals(P_ZERO) && V.lessAbsAnd(P_V_STOP)) {
			V.reset(P_ZERO);
		}

		// V gains F_T / M * dt; friction of -50 over 0.016 s removes 8 px/s.
		A.reset(F_T).divideBy(M);
		V.add(A.multiply(pSecondsElapsed));

		// While V points the way the spring pulls, V becomes a fixed 20 in that direction and,
		// with the finger up, the layer moves by (75 + spring force) per second; with the finger
		// down it does not move.
		if (spring.greatAbsOr(P_ZERO) && V.sameDirection(F_S)) {
			if (signal != 0) {
				MOVE.reset(F_S).unit().multiply(P_B_S).add(F_S).multiply(pSecondsElapsed);
			} else {
				MOVE.reset(P_ZERO);
			}
			V.reset(F_S).unit().multiply(P_V_STOP);

		} else {
			if (F_T.equals(P_ZERO) && V.lessEqAbsAnd(P_V_STOP)) {
				V.reset(P_ZERO);
			}
			MOVE.reset(V).multiply(pSecondsElapsed);
		}

		// A quick tap on a gliding layer is therefore not reported as a click.
		if (MOVE.greatAbsOr(P_ZERO)) {
			isScrolling = true;
		}
		setPosition(getX() + MOVE.x, getY() + MOVE.y);
		// Runs on every frame the layer rests with the finger up, not once.
		if (V.equals(P_ZERO) && signal == 1) {
			onStop();
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	protected void onStop() {

	}

	public void setEnableDrag(boolean enableDrag) {

		this.enableDrag = enableDrag;
	}

	/**
	 * Final so every position change recomputes the spring offset.
	 */
	@Override
	public final void setPosition(float pX, float pY) {

		super.setPosition(pX, pY);
		updateSpring();
	}

	@Override
	public void setVisible(boolean pVisible) {

		super.setVisible(pVisible);
		// Hidden layers skip onManagedUpdate, so inertia pauses while invisible.
		setIgnoreUpdate(!pVisible);
	}

	/**
	 * Subclasses store in spring the offset to pull the layer by; its sign sets the direction of
	 * the pull.
	 */
	protected void updateSpring() {

		spring.reset(0, 0);
	}

	/**
	 * Mutable 2D vector whose operations change this instance and return it for chaining, so
	 * fields like temp are reused rather than allocated.
	 */
	public static class Vector {

		public float x;
		public float y;

		public Vector(float x, float y) {

			this.x = x;
			this.y = y;
		}

		public Vector reset(float x, float y) {

			this.x = x;
			this.y = y;
			return this;
		}

		public Vector reset(Vector vt) {

			this.x = vt.x;
			this.y = vt.y;
			return this;
		}

		public Vector addX(float d) {

			this.x += d;
			return this;
		}

		public Vector addY(float d) {

			this.y += d;
			return this;
		}

		public Vector add(float d) {

			this.x += d;
			this.y += d;
			return this;
		}

		public Vector add(Vector vt) {

			this.x += vt.x;
			this.y += vt.y;
			return this;
		}

		public Vector multiply(float d) {

			this.x *= d;
			this.y *= d;
			return this;
		}

		public Vector multiply(float x, float y) {

			this.x *= x;
			this.y *= y;
			return this;
		}

		public Vector multiply(Vector vt) {

			this.x *= vt.x;
			this.y *= vt.y;
			return this;
		}

		public Vector divideBy(float d) {

			this.x /= d;
			this.y /= d;
			return this;
		}

		/**
		 * Against P_ZERO this is true for any non-zero component.
		 */
		public boolean greatAbsOr(Vector vt) {

			return (Math.abs(x) > Math.abs(vt.x) || Math.abs(y) > Math.abs(vt.y));
		}

		public boolean greatOr(Vector vt) {

			return (x > vt.x || y > vt.y);
		}

		public boolean lessAbsAnd(Vector vt) {

			return (Math.abs(x) < Math.abs(vt.x) && Math.abs(y) < Math.abs(vt.y));
		}

		/**
		 * Boundary included; lessAbsAnd excludes it.
		 */
		public boolean lessEqAbsAnd(Vector vt) {

			return (Math.abs(x) <= Math.abs(vt.x) && Math.abs(y) <= Math.abs(vt.y));
		}

		public boolean greatEqAbsAnd(Vector vt) {

			return (Math.abs(x) >= Math.abs(vt.x) && Math.abs(y) >= Math.abs(vt.y));
		}

		/**
		 * Compares squared lengths, so no square root is taken.
		 */
		public boolean lessEqSqrt(Vector vt) {

			return (Math.pow(x, 2) + Math.pow(y, 2)) <= (Math.pow(vt.x, 2) + Math.pow(vt.y, 2));
		}

		public Vector minus(Vector vt) {

			this.x -= vt.x;
			this.y -= vt.y;
			return this;
		}

		/**
		 * Compares x/y and then y/x ratios, using the sign where a divisor is zero. (3,0) vs (5,0)
		 * gives 1 = 1 then 0 = 0, true; (-3,0) vs (5,0) gives -1 vs 1, false.
		 */
		public boolean sameDirection(Vector vt) {

			float f1 = ((this.y == 0.0f) ? ((this.x == 0.0f) ? 0.0f : (this.x / Math.abs(this.x)))
					: (this.x / this.y));
			float f2 = ((vt.y == 0.0f) ? ((vt.x == 0.0f) ? 0.0f : (vt.x / Math.abs(vt.x))) : (vt.x / vt.y));

			if (f1 == f2) {
				f1 = ((this.x == 0.0f) ? ((this.y == 0.0f) ? 0.0f : (this.y / Math.abs(this.y)))
						: (this.y / this.x));
				f2 = ((vt.x == 0.0f) ? ((vt.y == 0.0f) ? 0.0f : (vt.y / Math.abs(vt.y))) : (vt.y / vt.x));
				if (f1 == f2) {
					return true;
				}
			}
			return false;
		}

		public float getLength() {

			return FloatMath.sqrt((x * x) + (y * y));
		}

		/**
		 * Zero components stay zero, so the zero vector stays (0,0) instead of dividing by a zero
		 * length.
		 */
		public Vector unit() {

			float len = FloatMath.sqrt((x * x) + (y * y));
			x = (x == 0) ? 0 : (x / len);
			y = (y == 0) ? 0 : (y / len);
			return this;
		}

		@Override
		public int hashCode() {

			final int prime = 31;
			int result = 1;
			result = prime * result + Float.floatToIntBits(x);
			result = prime * result + Float.floatToIntBits(y);
			return result;
		}

		/**
		 * Compares float bit patterns, so 0.0 and -0.0 are unequal.
		 */
		@Override
		public boolean equals(Object obj) {

			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Vector other = (Vector) obj;
			if (Float.floatToIntBits(x) != Float.floatToIntBits(other.x))
				return false;
			if (Float.floatToIntBits(y) != Float.floatToIntBits(other.y))
				return false;
			return true;
		}

		@Override
		public String toString() {

			return "Vector [x=" + x + ", y=" + y + "]";
		}

	}
}
