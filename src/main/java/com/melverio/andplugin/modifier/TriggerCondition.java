package com.melverio.andplugin.modifier;

/**
 * Polled by TriggerModifier on each update until it holds.
 */
public interface TriggerCondition {
	boolean isTriggered();
}
