/*
 * Checks regions cut from a plist-described texture atlas: a plain region's name, size and trim
 * offsets, a tiled region's grid, and composed regions built from named items or from an area.
 * loadAtlas reads the atlas from the test assets and is shared with the button test.
 */
package com.melverio.andplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlistTextureTest {

	static PlistTexture loadAtlas() {
		return PlistTexture.getPlistTexture(RuntimeEnvironment.getApplication().getAssets(), "test/", "atlas.png", "atlas.plist");
	}

	@Test
	public void plainRegionHasItemNameSizeAndTrimOffsets() {
		PlistTexture texture = loadAtlas();
		PlistTextureRegion region = PlistTextureRegionFactory.createFromAsset(texture, "plain.png");
		assertEquals("plain.png", region.getName());
		assertEquals(20, region.getWidth());
		assertEquals(30, region.getHeight());
		// Offset = trim offset plus half of what trimming removed: x 2 + (24 - 20)/2 = 4, y 1 +
		// (34 - 30)/2 = 3.
		assertEquals(2 + (24 - 20) / 2f, region.xOffset(), 0);
		assertEquals(1 + (34 - 30) / 2f, region.yOffset(), 0);
		// the atlas is made at half the 128x64 image
		assertEquals(64, texture.getWidth());
		assertEquals(32, texture.getHeight());
	}

	@Test
	public void tiledRegionSplitsItemIntoEqualTiles() {
		// Four columns and one row: each tile is 10 px wide.
		PlistTiledTextureRegion strip = PlistTextureRegionFactory.createTiledFromAsset(loadAtlas(), "strip.png", 4, 1);
		assertEquals(4, strip.getTileCount());
		assertEquals(10, strip.getTileWidth());
		assertEquals(10, strip.getTileHeight());
		strip.setCurrentTileIndex(2);
		// Tile 2 lies 2 × 10 = 20 px along the row; with one row the Y is the same for every tile.
		assertEquals(20, strip.getTexturePositionOfCurrentTileX());
		assertEquals(40, strip.getTexturePositionOfCurrentTileY());
	}

	@Test
	public void composedRegionKeepsGivenOrderWithOriginalTileSize() {
		// The tiles follow the order of the given names, not the items' places in the atlas.
		PlistComposedTextureRegion region = PlistTextureRegionFactory.createComposedFromAsset(loadAtlas(), "btn_down.png", "btn_up.png");
		assertEquals(2, region.getTileCount());
		assertEquals("btn_down.png", region.getCurrentInfo().itemName);
		// Tile width is the item's untrimmed size, 32, while the real width is the trimmed 30.
		assertEquals(32, region.getTileWidth());
		assertEquals(30, region.getRealWidth());
		assertEquals(96, region.getTexturePositionOfCurrentTileX());
		region.setCurrentTileIndex(1);
		assertEquals("btn_up.png", region.getCurrentInfo().itemName);
		assertEquals(64, region.getTexturePositionOfCurrentTileX());
		region.setCurrentTileIndex(0, 0);
		// setCurrentTileIndex(column, row): column 1 of row 0 picks btn_up.png again.
		region.setCurrentTileIndex(1, 0);
		assertEquals("btn_up.png", region.getCurrentInfo().itemName);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void composedRegionFromAreaOrdersItemsByRowThenColumn() {
		// Items found in the area are ordered by row, then column, so btn_up.png at x 64 comes
		// before btn_down.png at x 96.
		PlistComposedTextureRegion region = PlistTextureRegionFactory.createComposedFromAsset(loadAtlas(), 64, 0, 64, 0);
		assertEquals(2, region.getTileCount());
		assertEquals("btn_up.png", region.getCurrentInfo().itemName);
		region.setCurrentTileIndex(1);
		assertEquals("btn_down.png", region.getCurrentInfo().itemName);
	}
}
