/*
 * Drives the plugin's entity modifiers on a bare entity by stepping its update with fixed seconds.
 * The tests cover a sequence, a loop, a trigger, a move at constant speed and an accelerated move.
 * The runnables append letters to a shared log, so the order and count of calls can be read back.
 */
package com.melverio.andplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melverio.andplugin.modifier.AcceleratedMoveModifier;
import com.melverio.andplugin.modifier.DelayCallModifier;
import com.melverio.andplugin.modifier.LoopModifier;
import com.melverio.andplugin.modifier.ReuseMoveModifier;
import com.melverio.andplugin.modifier.SeqModifier;
import com.melverio.andplugin.modifier.TriggerCondition;
import com.melverio.andplugin.modifier.TriggerModifier;

import org.anddev.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModifiersTest {

	private final Entity entity = new Entity(0, 0);
	private final StringBuilder log = new StringBuilder();

	private Runnable logs(final String s) {
		return new Runnable() {
			public void run() {
				log.append(s);
			}
		};
	}

	@Test
	public void sequenceRunsDelayedCallsInTurn() {
		// Updates of 0.3 s: the first call fires by 0.6 s, and the second needs another 0.5 s, so
		// it has not fired at 0.9 s but has at 1.2 s.
		SeqModifier seq = new SeqModifier(new DelayCallModifier(0.5f, logs("a")), new DelayCallModifier(0.5f, logs("b")));
		entity.registerEntityModifier(seq);
		entity.onUpdate(0.3f);
		assertEquals("", log.toString());
		entity.onUpdate(0.3f);
		assertEquals("a", log.toString());
		entity.onUpdate(0.3f);
		assertEquals("a", log.toString());
		entity.onUpdate(0.3f);
		assertEquals("ab", log.toString());
		assertTrue(seq.isFinished());
	}

	@Test
	public void loopEndsAfterGivenPasses() {
		LoopModifier loop = new LoopModifier(new DelayCallModifier(0.25f, logs("x")), 3);
		entity.registerEntityModifier(loop);
		// Each 0.25 s update completes one pass and logs one x.
		for (int i = 0; i < 3; i++) entity.onUpdate(0.25f);
		assertEquals("xxx", log.toString());
		assertTrue(loop.isFinished());
		// An extra update after the third pass logs nothing, since the loop is finished.
		entity.onUpdate(0.25f);
		assertEquals("xxx", log.toString());
	}

	@Test
	public void triggerRunsTaskOnceWhenConditionHolds() {
		final boolean[] ready = { false };
		TriggerModifier trigger = new TriggerModifier(10, new TriggerCondition() {
			public boolean isTriggered() {
				return ready[0];
			}
		}, logs("t"));
		entity.registerEntityModifier(trigger);
		entity.onUpdate(0.1f);
		assertEquals("", log.toString());
		assertFalse(trigger.isFinished());
		// Polled while false, the trigger stays unfinished. Once the condition holds, the task
		// runs once over the next two updates and the modifier finishes.
		ready[0] = true;
		entity.onUpdate(0.1f);
		entity.onUpdate(0.1f);
		assertEquals("t", log.toString());
		assertTrue(trigger.isFinished());
	}

	@Test
	public void reuseMoveGoesAtConstantSpeedAndCanBeRetargeted() {
		// 50 px at 10 px/s takes 5 s
		ReuseMoveModifier move = new ReuseMoveModifier(30, 40, 10);
		entity.registerEntityModifier(move);
		entity.onUpdate(1);
		// After 1 s it has covered 10 of the 50 px toward (30,40): x 6, y 8.
		assertEquals(6, entity.getX(), 1e-4f);
		assertEquals(8, entity.getY(), 1e-4f);
		// 5.5 s in total is past the 5 s needed, so it stops exactly on the target.
		entity.onUpdate(4.5f);
		assertEquals(30, entity.getX(), 0);
		assertEquals(40, entity.getY(), 0);
		assertTrue(move.isFinished());

		// Retargeting from (30,40) to (0,0) keeps the speed: 1 s covers 10 px back, to x 24, y 32.
		move.reset(0, 0);
		entity.registerEntityModifier(move);
		entity.onUpdate(1);
		assertEquals(24, entity.getX(), 1e-4f);
		assertEquals(32, entity.getY(), 1e-4f);
	}

	@Test
	public void acceleratedMoveArrivesExactlyAtEndOfDuration() {
		// 100 px in 2 s from 20 px/s needs 30 px/s²
		AcceleratedMoveModifier move = new AcceleratedMoveModifier(100, 0, 2, 20);
		entity.registerEntityModifier(move);
		entity.onUpdate(1);
		// s = v0 t + a t²/2 at t 1 s: 20 + 30/2 = 35 px.
		assertEquals(20 + 30 / 2f, entity.getX(), 1e-3f);
		// 2.5 s in total is past the 2 s duration, so x ends exactly at 100 and y stays 0.
		entity.onUpdate(1.5f);
		assertEquals(100, entity.getX(), 0);
		assertEquals(0, entity.getY(), 0);
		assertTrue(move.isFinished());
	}
}
