/*
 * Builds timed effects on AndEngine entities: fades, scales, moves, camera pans, delayed calls and
 * condition waits. Each effect either registers on its target at once or, between startQueue and
 * executeQueue on the same thread, is queued to run after the ones before it. Queue state lives in
 * two ThreadLocals, the modifier list and the host entity, and isInQueue checks only the host.
 * executeQueue wraps the list in a SeqModifier, registers it on the host and clears both. Integer
 * durations are milliseconds divided by 1000, while fly takes seconds and moveCamera derives its
 * duration from a speed.
 */
package com.melverio.fortconquer;

import android.util.FloatMath;

import com.melverio.andplugin.modifier.CameraCenterModifier;
import com.melverio.andplugin.modifier.DelayCallModifier;
import com.melverio.andplugin.modifier.ReuseMoveModifier;
import com.melverio.andplugin.modifier.TriggerCondition;
import com.melverio.andplugin.modifier.TriggerModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.util.modifier.IModifier.IModifierListener;

public class EffectUtil {

	public static Timer timer = new Timer();
	/**
	 * Per-thread list of wrapped queued modifiers; null until startQueue, so addQueue and
	 * executeQueue need startQueue on the same thread first.
	 */
	private static ThreadLocal taskList = new ThreadLocal();
	/**
	 * Per-thread host entity for the queued sequence; a non-null value is what puts the effect
	 * methods in queue mode.
	 */
	private static ThreadLocal entity = new ThreadLocal();
	
	/**
	 * Wrapping keeps each modifier tied to its own target, though the whole sequence is registered
	 * on the host entity.
	 */
	private static void addQueue(IEntity target, IEntityModifier modifier){
		InnerOwnerModifier queueModifier = new InnerOwnerModifier(target, modifier);
		queueModifier.setRemoveWhenFinished(true);
		((List)taskList.get()).add(queueModifier);
	}

	public static IEntityModifier alpha(IEntity target,
			float toAlpha, int duration) {
		// The start alpha is read at call time, so a fade queued after another fade on the same
		// entity still starts from the alpha it had when queued. A duration of 500 gives 0.5 s.
		AlphaModifier modifier = new AlphaModifier(duration / 1000f,
				target.getAlpha(), 
				toAlpha);
		if(isInQueue())
			addQueue(target, modifier);
		else
			target.registerEntityModifier(modifier);
		return modifier;
	}
	
	/**
	 * A condition that is never true, so the wait lasts the full duration and holds a queue for
	 * that long.
	 */
	public static IEntityModifier blank(IEntity target, int duration) {
		return blockUntil(target, duration, INSTANCES.COND.NEVER);
	}

	public static IEntityModifier blockUntil(IEntity target,
			int duration, TriggerCondition triggerCondition) {
		// The task given is the no-op NOTHING, so only the condition and duration matter here.
		TriggerModifier triggerModifier = new TriggerModifier(
				duration / 1000f, triggerCondition, INSTANCES.TASK.NOTHING);
		if(isInQueue())
			addQueue(target, triggerModifier);
		else
			target.registerEntityModifier(triggerModifier);
		return triggerModifier;
	}
	
	/**
	 * Nulling both ThreadLocals ends queue mode for this thread, and later effect calls register
	 * on their targets directly.
	 */
	public static void clearQueue(){
		taskList.set(null);
		entity.set(null);
	}

	/**
	 * The method is looked up by name on each run, and any lookup or invocation failure is
	 * rethrown wrapped in a RuntimeException from inside the modifier's run.
	 */
	public static IEntityModifier delayCall(IEntity target, final Class clazz,
			final Object object, final String methodName, final Class[] parameterTypes,
			final Object[] args, int delay) {
		return delayCall(target,
				new Runnable() {
					@Override
					public void run() {
						// invokes the named method reflectively once the delay has passed
						try {
							// getMethod finds only public methods, inherited ones included, and
							// for a static method the object can be null.
							clazz.getMethod(methodName, parameterTypes).invoke(object, args);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}, 
				delay);
	}

	public static IEntityModifier delayCall(IEntity target,
			Runnable task, int delay) {
		DelayCallModifier delayCall = new DelayCallModifier(delay / 1000f, task);
		if(isInQueue())
			addQueue(target, delayCall);
		else
			target.registerEntityModifier(delayCall);
		return delayCall;
	}

	/**
	 * Needs startQueue on this thread first, or the host entity is null and registering fails.
	 */
	public static IEntityModifier executeQueue() {
		IEntityModifier modifier = new SeqModifier(((List)taskList.get()));
		((IEntity)entity.get()).registerEntityModifier(modifier);
		// The SeqModifier holds the same list object, so after clearing, that list belongs only to
		// the sequence.
		clearQueue();
		return modifier;
	}

	/**
	 * Duration here is already in seconds, unlike alpha, scale and the call and trigger methods.
	 */
	public static IEntityModifier fly(IEntity target,
			float duration, float finalX, float finalY) {
		ReuseMoveModifier modifier = new ReuseMoveModifier(duration, finalX,
				finalY);
		if(isInQueue())
			addQueue(target, modifier);
		else
			target.registerEntityModifier(modifier);
		return modifier;
	}

	private static boolean isInQueue() {
		return entity.get() != null;
	}
 
	public static IEntityModifier moveCamera(IEntity target, float targetCenterX,
			float targetCenterY, float speed) {
		// The start point is the camera center now, so in a queue it ignores where an earlier
		// queued pan will leave the camera.
		Camera camera = AppContext.getActivity().getCamera();
		return moveCamera(target, camera.getCenterX(), camera.getCenterY(),
				targetCenterX, targetCenterY, speed);
	}
 
	public static IEntityModifier moveCamera(IEntity target, float currentCenterX,
			float currentCenterY, float targetCenterX, float targetCenterY,
			float speed) {
		// Duration is straight-line distance over speed: from (0,0) to (300,400) the distance is
		// 500, and a speed of 250 gives 2 s.
		float distance = FloatMath
				.sqrt((float) (Math.pow(targetCenterX - currentCenterX, 2) + Math
						.pow(targetCenterY - currentCenterY, 2)));

		// The target only hosts the modifier, and the camera is what moves.
		CameraCenterModifier modifier = new CameraCenterModifier(distance
				/ speed, AppContext.getActivity().getCamera(), targetCenterX,
				targetCenterY);
		if(isInQueue())
			addQueue(target, modifier);
		else
			target.registerEntityModifier(modifier);
		return modifier;
	}

	public static IEntityModifier scale(IEntity target, 
			float toScaleX, float toScaleY, int duration) {
		// Start scales are read at call time, as in alpha.
		ScaleModifier modifier = new ScaleModifier(duration / 1000f,
				target.getScaleX(),
				toScaleX,
				target.getScaleY(),
				toScaleY
				);
		if(isInQueue())
			addQueue(target, modifier);
		else
			target.registerEntityModifier(modifier);
		return modifier;
	}

	/**
	 * Calling this again before executeQueue replaces the list, dropping anything queued so far.
	 */
	public static void startQueue(IEntity target){
		taskList.set(new ArrayList());
		entity.set(target);
	}

	public static IEntityModifier trigger(IEntity target, int duration,
			TriggerCondition triggerCondition, Runnable task) {
		// Unlike blockUntil, this passes the caller's own task along with the condition.
		TriggerModifier triggerModifier = new TriggerModifier(
				duration / 1000f, triggerCondition, task);
		if(isInQueue())
			addQueue(target, triggerModifier);
		else
			target.registerEntityModifier(triggerModifier);
		return triggerModifier;
	}

	interface INSTANCES {

		public interface COND {
			public static final TriggerCondition NEVER = new TriggerCondition() {
				@Override
				public boolean isTriggered() {
					return false;
				}
			};
		}

		public interface TASK {
			public static final Runnable NOTHING = new Runnable() {
				@Override
				public void run() {
				}
			};
		}
	}

	public interface MOVE {
	}

	/**
	 * Wraps a modifier so that it always updates its own owner, whatever
	 * entity the queue is registered on.
	 */
	public static class InnerOwnerModifier implements IEntityModifier {

		private final IEntity owner;
		private final IEntityModifier modifier;
		
		/**
		 * Used by deepCopy: the copy shares the owner but holds a deep copy of the wrapped
		 * modifier.
		 */
		protected InnerOwnerModifier(InnerOwnerModifier pModifer) {
			this.owner = pModifer.owner;
			this.modifier = pModifer.modifier.deepCopy();
		}
		
		public InnerOwnerModifier(IEntity owner, IEntityModifier modifier){
			this.owner = owner;
			this.modifier = modifier;
		}
		
		@Override
		public void addModifierListener(IModifierListener pModifierListener) {
			modifier.addModifierListener(pModifierListener);
		}

		@Override
		public IEntityModifier deepCopy() {
			return new InnerOwnerModifier(this);
		}

		@Override
		public float getDuration() {
			return modifier.getDuration();
		}

		@Override
		public float getSecondsElapsed() {
			return modifier.getSecondsElapsed();
		}

		@Override
		public boolean isFinished() {
			return modifier.isFinished();
		}

		@Override
		public boolean isRemoveWhenFinished() {
			return modifier.isRemoveWhenFinished();
		}

		@Override
		public float onUpdate(float pSecondsElapsed, IEntity pItem) {
			// The entity passed in, the sequence's host, is ignored, and the stored owner is
			// updated in its place.
			return modifier.onUpdate(pSecondsElapsed, owner);
		}

		@Override
		public boolean removeModifierListener(IModifierListener pModifierListener) {
			return modifier.removeModifierListener(pModifierListener);
		}

		@Override
		public void reset() {
			modifier.reset();
		}

		@Override
		public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {
			modifier.setRemoveWhenFinished(pRemoveWhenFinished);
		}

	}

	/**
	 * Runs the queued modifiers one after another.
	 */
	public static class SeqModifier implements IEntityModifier {

		/**
		 * The same list object built by startQueue and addQueue.
		 */
		private List subModifiers;
		private int currentIndex = 0;
		private float secondsElapsed = 0;

		public SeqModifier(List subModifiers) {
			this.subModifiers = subModifiers;
		}

		@Override
		public void addModifierListener(IModifierListener pModifierListener) {

		}

		@Override
		public IEntityModifier deepCopy() {
			return null;
		}

		@Override
		public float getDuration() {
			return 0;
		}

		@Override
		public float getSecondsElapsed() {
			return secondsElapsed;
		}

		@Override
		public boolean isFinished() {
			// An empty list counts as finished from the start.
			return currentIndex >= subModifiers.size();
		}

		@Override
		public boolean isRemoveWhenFinished() {
			return true;
		}

		@Override
		public float onUpdate(float pSecondsElapsed, IEntity pItem) {
			if (isFinished()) {
				return 0;
			} else {
				// Only the current sub-modifier is updated each frame, and it is handed the whole
				// frame time.
				float result = ((IEntityModifier) subModifiers.get(currentIndex))
						.onUpdate(pSecondsElapsed, pItem);
				// When it finishes, the index moves on and the next sub-modifier starts on the
				// following update, not in the rest of this frame.
				if (((IEntityModifier) subModifiers.get(currentIndex)).isFinished()) {
					currentIndex++;
				}
				// Adds the full frame time, whatever the sub-modifier reported using.
				secondsElapsed += pSecondsElapsed;
				return result;
			}
		}

		@Override
		public boolean removeModifierListener(IModifierListener pModifierListener) {
			return true;
		}

		@Override
		public void reset() {
			// Only the index and elapsed time are rewound; the sub-modifiers keep their own state.
			currentIndex = 0;
			secondsElapsed = 0;
		}

		@Override
		public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {

		}

	}

}
