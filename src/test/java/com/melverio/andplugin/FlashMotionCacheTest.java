/*
 * Loads a motion description from the test assets through the shared motion cache, then checks the
 * parsed source pose, bounds, pivot and key frames. Each test reads the cache's result through
 * load(). The second test follows values from one key frame to the next, showing which attributes
 * a frame takes from the frame before it.
 */
package com.melverio.andplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melverio.andplugin.FlashMotionCache.KeyFrameInfo;
import com.melverio.andplugin.FlashMotionCache.MotionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashMotionCacheTest {

	private static MotionInfo load() {
		// The folder and the file name are passed apart: the cache stores the info under the bare
		// name and keeps the joined path in fileFullPath.
		return FlashMotionCache.INSTANCE.initMotionInfos(RuntimeEnvironment.getApplication().getAssets(), "test/", "motion.xml");
	}

	@Test
	public void sourceGivesBasePoseBoundsAndPivot() {
		MotionInfo m = load();
		// The same object comes back by file name alone, so callers can fetch the info later
		// without the folder.
		assertSame(m, FlashMotionCache.INSTANCE.getMotionInfos("motion.xml"));
		assertEquals("test/motion.xml", m.fileFullPath);
		assertEquals(30, m.duration);
		assertEquals(24, m.frameRate);
		assertEquals(10.5f, m.pX, 0);
		assertEquals(-4f, m.pY, 0);
		assertEquals(0.5f, m.pScaleY, 0);
		assertEquals(90f, m.pRotation, 0);
		assertEquals("movie clip", m.elementType);
		assertEquals(-16f, m.left, 0);
		assertEquals(-8f, m.top, 0);
		assertEquals(32f, m.width, 0);
		assertEquals(16f, m.height, 0);
		assertEquals(0.5f, m.geomPointX, 0);
		assertEquals(0.25f, m.geomPointY, 0);
		// Four key frames are parsed, reached by index below.
		assertEquals(4, m.keyFrameCache.size());
	}

	@Test
	public void keyFramesTakeMissingAttributesFromPreviousFrame() {
		KeyFrameInfo k1 = load().keyFrameCache.get(1);
		assertEquals(1, k1.index);
		assertEquals(5f, k1.pX, 0);
		assertEquals(0f, k1.pY, 0);
		assertEquals(15f, k1.rotation, 0);
		assertEquals(1f, k1.pScaleX, 0);
		assertEquals(0.5f, k1.ease, 0);
		assertTrue(k1.bBlank);

		// Frame 2 keeps pX 5 and scale x 1 from frame 1 and adds rotation 7 and scale y 2. Its
		// ease of 0 and blank flag of false differ from frame 1's 0.5 and true.
		KeyFrameInfo k2 = load().keyFrameCache.get(2);
		assertEquals(5f, k2.pX, 0);
		assertEquals(7f, k2.rotation, 0);
		assertEquals(1f, k2.pScaleX, 0);
		assertEquals(2f, k2.pScaleY, 0);
		assertEquals(0f, k2.ease, 0);
		assertFalse(k2.bBlank);

		// Frame 3 records firstFrame 1 and holds frame 2's rotation, pX and scale y.
		KeyFrameInfo k3 = load().keyFrameCache.get(3);
		assertEquals(1, k3.firstFrame);
		assertEquals(7f, k3.rotation, 0);
		assertEquals(5f, k3.pX, 0);
		assertEquals(2f, k3.pScaleY, 0);
	}
}
