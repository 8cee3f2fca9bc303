package com.melverio.fortconquer.component;

import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.LeftRightLayers;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;
import com.melverio.fortconquer.units.Unit;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * The tutorial. It goes through numbered steps, and only the expected next step can be shown.
 */
public class Guide extends SmartEntity {

	public static Guide instance;

	/** At this step the tutorial is done. */
	private static final int LAST_STEP = 13;

	private static final String KEY_STEP = "guide_step";

	/**
	 * Per step: where it shows (0 troop selection, 1 battle HUD, 2 shop, 3 evolve) and the point the
	 * arrow's tip marks. Callers move the arrow sideways where the target varies.
	 */
	private static final int[][] STEPS = { { 0, 104, 95 }, { 0, 104, 95 }, { 0, 744, 405 }, { 1, 400, 240 },
			{ 1, 274, 400 }, { 1, 505, 335 }, { 0, 630, 120 }, { 2, 180, 110 }, { 2, 290, 315 }, { 0, 555, 243 },
			{ 3, 150, 125 }, { 3, 703, 408 }, { 0, 744, 405 }, { 0, 744, 405 } };

	private static int sStep;
	private static int sSavedStep;

	public Sprite sArrowV;
	/** The "TAP" marker of the drag hint. */
	private final Sprite mTap;

	private Guide() {
		BitmapTextureAtlas texture = UICommonTextureMgr.getGuideTexture();
		sArrowV = new Sprite(0, 0, new TextureRegion(texture, 0, 0, 48, 64));
		mTap = new Sprite(0, 0, new TextureRegion(texture, 64, 0, 64, 64));
		attachChild(sArrowV);
		attachChild(mTap);
		setVisible(false);
		registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new MoveByModifier(0.4f, 0, -8),
				new MoveByModifier(0.4f, 0, 8))));
	}

	private void show(int where, float tipX, float tipY) {
		FortConquerActivity activity = AppContext.getActivity();
		IEntity parent = where == 0 ? activity.mUnitSelectScene : where == 1 ? GameScene.mHUD
				: where == 2 ? activity.mShopScene : activity.mUnitEvolveScene;
		detachSelf();
		parent.attachChild(this);
		sArrowV.setPosition(tipX - sArrowV.getWidth() / 2, tipY - sArrowV.getHeight());
		mTap.clearEntityModifiers();
		mTap.setVisible(false);
		setVisible(true);
	}

	public static int getCurrentStep() {
		return sStep;
	}

	/**
	 * Returns whether the step was shown.
	 */
	public static boolean showGuide(int step) {
		if (step != sStep + 1 || step > LAST_STEP) {
			return false;
		}
		sStep = step;
		instance.show(STEPS[step][0], STEPS[step][1], STEPS[step][2]);
		return true;
	}

	/** Makes the step current without showing it. */
	public static void jump(int step) {
		sStep = step;
		hide();
	}

	public static void hide() {
		instance.setVisible(false);
	}

	public static boolean isHide() {
		return !instance.isVisible();
	}

	/**
	 * Whether the tutorial is still running.
	 */
	public static boolean isConcerned() {
		return !hasGuideDone();
	}

	public static boolean hasGuideDone() {
		return sStep >= LAST_STEP;
	}

	public static void saveProgress() {
		sSavedStep = sStep;
		CCPrefs.saveInt(AppContext.getActivity(), KEY_STEP, sStep);
	}

	/**
	 * Goes back to the last saved step.
	 */
	public static void reloadStep() {
		jump(sSavedStep);
	}

	public static void reloadTexture() {
		AppContext.loadTextures(UICommonTextureMgr.getGuideTexture());
	}

	public static boolean shouldLoadTexture(SmartScene scene) {
		return isConcerned();
	}

	/**
	 * Step 4: the arrow marks the enemy (kept on screen), the lane is highlighted and the "TAP"
	 * marker slides from the first card slot to the lane.
	 */
	public static void showDragGuide(GameScene scene, LeftRightLayers layers, Unit target, int lane) {
		sStep = 4;
		float laneY = 100 + lane * 58;
		scene.mLaneHLSprite.clearEntityModifiers();
		scene.mLaneHLSprite.setPosition(0, laneY);
		scene.mLaneHLSprite.setAlpha(1.0f);
		scene.mLaneHLSprite.setVisible(true);
		float x = target.getX() - scene.mCamera.getCenterX() + 400;
		instance.show(1, Math.max(24, Math.min(776, x)), target.getY() - 40);
		instance.mTap.setVisible(true);
		instance.mTap.registerEntityModifier(new LoopEntityModifier(new MoveModifier(1.5f, 242, 120, 405, laneY)));
	}

	public static void reinit() {
		instance = new Guide();
		sStep = sSavedStep = CCPrefs.getInt(AppContext.getActivity(), KEY_STEP, 0);
	}

	public static void clear() {
		if (instance != null) {
			instance.detachSelf();
		}
		instance = null;
	}
}
