package com.melverio.fortconquer.scenes;

import com.melverio.andplugin.modifier.TriggerCondition;

/**
 * A callback that serves as both the condition and the task of a TriggerModifier, or as the task
 * of a DelayCallModifier. As a condition it runs at once and holds, so on the first update both
 * callbacks of a TriggerModifier fire once, the condition's first.
 */
public abstract class TimerCallback implements TriggerCondition, Runnable {

	public abstract void onTimePassed();

	public void run() {
		onTimePassed();
	}

	public boolean isTriggered() {
		onTimePassed();
		return true;
	}
}
