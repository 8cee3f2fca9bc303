/*
 * Turns keyframe motions from Flash-exported XML into AndEngine entity modifiers for each camp,
 * race and body part. init first fills the shared FlashMotionCache, either from a serialized
 * snapshot or by parsing every camp's XML files. It then records reference positions and pivot
 * centres for head, chest and arm parts. Later, initCampModifiers and initCampModifiersWithSpeed
 * read cached motions through getMotionInfo and split the keyframes by frame number into start,
 * attack, last and death phases, each with a horizontally mirrored copy. unitPartExist decides
 * which parts are loaded and built, so init must finish before any modifier set is requested.
 */
package com.melverio.fortconquer.units;

import android.content.Context;
import android.content.res.AssetManager;

import com.melverio.andplugin.FlashMotionCache;
import com.melverio.andplugin.FlashMotionCache.KeyFrameInfo;
import com.melverio.andplugin.FlashMotionCache.MotionInfo;
import com.melverio.fortconquer.FortConquerActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.FadeInModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Every member is static, so the cache contents, tables and buffer set up by init are shared by
 * all units.
 */
public abstract class UnitMotion {
	/**
	 * Keyframe numbers become seconds by dividing their difference by this, so a gap of 6 frames
	 * lasts 0.25 s at speed 1.
	 */
	public final static float FRAME_RATE = 24f;

	/**
	 * The frame with exactly this number gets a one-step set of its own rather than joining the
	 * start or attack arrays.
	 */
	public final static int ATTACK_FRAME_START = 24;

	/**
	 * Indexed by camp code, this is the attack phase length: frames from ATTACK_FRAME_START+1 up
	 * to ATTACK_FRAME_START plus this value, e.g. 25 to 53 for camp 0; the next frame (54) only
	 * moves the timing base.
	 */
	public final static float[] ATTACK_RATE_LEN_1 = { 29, 21, 36 };

	public final static float[] ATTACK_RATE_LEN_2 = { 41, 21, 36 };

	/**
	 * Indexed by camp code; after the attack range, frames below this number form the last set and
	 * frames above it the death set, e.g. 55–95 and 97–200 for camp 0.
	 */
	public final static int[] CELE_FRAME_START = { 96, 68, 61 };

	/**
	 * Shared by every method here that builds a file name; each use resets it with setLength(0)
	 * first, and getMotionInfo holds the class lock while using it.
	 */
	protected final static StringBuffer sStringBuffer = new StringBuffer();

	/**
	 * Only looks up motions already in FlashMotionCache and parses nothing, so initMotionInfos
	 * must have run first. The usual name is "<race>_<part>.xml" from the camp's name tables.
	 * Parts 18–21 use shared effect files, part 15 is only found for camp 2 or for camp 0 race 3
	 * (a fixed file), part 14 never, and parts 16 and 17 only outside camp 2; otherwise null is
	 * returned, which callers treat as no motion.
	 */
	protected synchronized static MotionInfo getMotionInfo(int campCode,
			int raceCode, int partCode) {
		MotionInfo info = null;
		String[] races = UnitConstants.sCampRaceNames[campCode];
		String[] parts = UnitConstants.sCampPartNames[campCode];

		sStringBuffer.setLength(0);
		sStringBuffer.append(races[raceCode]).append("_")
				.append(parts[partCode]).append(".xml");

		// These branches match those in initCampMotionInfo, so each name looked up here is one
		// that was loaded there.
		if (partCode == 15) {			
			if (campCode == 2) {
				info = FlashMotionCache.INSTANCE.getMotionInfos(sStringBuffer.toString());				
			} else if (campCode == 0
					&& raceCode == 3) {
				info = FlashMotionCache.INSTANCE
						.getMotionInfos("Gorilla_attack_1.xml");
			}
		} else if (partCode == 14) {
			// part 14 has no motion
		} else if (partCode == 16) {
			if (campCode != 2
					&& unitPartExist(campCode, raceCode, partCode)) {
				info = FlashMotionCache.INSTANCE.getMotionInfos(sStringBuffer.toString());
			}
		} else if (partCode == 17) {
			if (campCode != 2
					&& unitPartExist(campCode, raceCode, partCode)) {
				info = FlashMotionCache.INSTANCE.getMotionInfos(sStringBuffer.toString());
			}
		} else if (partCode == 18) {
			info = FlashMotionCache.INSTANCE.getMotionInfos("Blood.xml");
		} else if (partCode == 19) {
			info = FlashMotionCache.INSTANCE.getMotionInfos("ghost.xml");
		} else if (partCode == 20) {
			info = FlashMotionCache.INSTANCE.getMotionInfos("die_effect.xml");
		} else if (partCode == 21) {
			info = FlashMotionCache.INSTANCE.getMotionInfos("die_blood.xml");
		} else {
			info = FlashMotionCache.INSTANCE.getMotionInfos(sStringBuffer.toString());
		}
		return info;
	}

	/**
	 * Set by init before initMotionInfos or initCampMotionInfo open any asset through it.
	 */
	protected static AssetManager mAssetManager;

	// reference positions and centres of body parts per race
	protected final static Vector2[] sBipedHeadPosition = new Vector2[8];
	protected final static Vector2[] sBipedHeadCenter = new Vector2[8];

	protected final static Vector2[] sBipedChestPosition = new Vector2[8];
	protected final static Vector2[] sBipedChestCenter = new Vector2[8];

	protected final static Vector2[] sBipedRArmPosition = new Vector2[8];
	protected final static Vector2[] sBipedRArmCenter = new Vector2[8];

	protected final static Vector2[] sQuadHeadPosition = new Vector2[8];
	protected final static Vector2[] sQuadHeadCenter = new Vector2[8];

	protected final static Vector2[] sQuadChestPosition = new Vector2[8];
	protected final static Vector2[] sQuadChestCenter = new Vector2[8];

	protected final static Vector2[] sDragonHeadPosition = new Vector2[4];
	protected final static Vector2[] sDragonHeadCenter = new Vector2[4];

	protected final static Vector2[] sDragonChestPosition = new Vector2[4];
	protected final static Vector2[] sDragonChestCenter = new Vector2[4];

	/**
	 * The order matters: files are opened through the asset manager, and initRefPartPositions
	 * reads motions that the cache holds only after initMotionInfos.
	 */
	public static void init(FortConquerActivity activity) {
		mAssetManager = activity.getAssets();
		initMotionInfos(activity);
		initRefPartPositions();
	}

	/**
	 * Fills the start, attack and last modifier sets (and their mirrored
	 * versions) of every race and part of a camp.
	 */
	protected static void initCampModifiers(int campCode, int raceNum,
			int partNum, IEntityModifier[][][][] sets) {
		// sets is indexed [set][race][part]. Only sets 0 to 5 are copied, and parts without
		// motion stay null.
		for (int iRace = 0; iRace < raceNum; iRace++) {
			for (int iPart = 0; iPart < partNum; iPart++) {
				// Built at speed 1 with rotation kept; a null result, meaning the part is absent
				// or has no motion, leaves that race and part unset.
				IEntityModifier[][] partSets = initCampModifiersWithSpeed(campCode,
						iRace, iPart, 1, false);
				if (partSets == null) {
					continue;
				}
				sets[0][iRace][iPart] = partSets[0];
				sets[1][iRace][iPart] = partSets[1];

				sets[2][iRace][iPart] = partSets[2];
				sets[3][iRace][iPart] = partSets[3];

				sets[4][iRace][iPart] = partSets[4];
				sets[5][iRace][iPart] = partSets[5];
			}
		}
	}

	/**
	 * Returns twelve arrays for one part: even slots hold the motion and odd slots the
	 * horizontally mirrored copy. Slots 0/1 hold start (frames below 24), 2/3 attack, 4/5 last and
	 * 6/7 death; 8/9 hold frame 24 alone and 10/11 the first frame at or past CELE_FRAME_START. A
	 * slot is null when its phase has no frames, and the whole result is null when the part does
	 * not exist or no motion is cached.
	 */
	protected static IEntityModifier[][] initCampModifiersWithSpeed(
			int campCode, int raceCode, int partCode, float speed,
			boolean skipRotation) {
		IEntityModifier[][] sets = new IEntityModifier[12][];
		// A zero or negative speed would give zero or negative durations, so it falls back to 1.
		if (speed <= 0) {
			speed = 1.0f;
		}
		if (!unitPartExist(campCode, raceCode, partCode)) {
			sets = null;
		} else {
			MotionInfo motionInfo = getMotionInfo(campCode, raceCode, partCode);
			if (motionInfo == null) {
				sets = null;
			} else {
				// In the first pass, frames are counted per phase and the list position of each
				// phase's first frame is recorded. The second pass uses this to size the arrays
				// and to store a frame at its position minus that first position, which assumes a
				// phase's frames sit together in the list. Frames numbered 0 are skipped in both
				// passes.
				int len = motionInfo.keyFrameCache.size();
				int startCount = 0;
				int attackCount = 0;
				int lastCount = 0;
				int deathCount = 0;

				int startFirst = 0;
				int attackFirst = 0;
				int lastFirst = 0;
				int deathFirst = 0;

				// Running values start from the motion's base rotation and scale; each "last"
				// value is where the previous modifier ended, so the next one starts from it.
				float lastRotation = motionInfo.pRotation;
				float rotationAcc = motionInfo.pRotation;

				float lastScaleX = motionInfo.pScaleX;
				float scaleXAcc = motionInfo.pScaleX;

				float lastScaleY = motionInfo.pScaleY;
				float scaleYAcc = motionInfo.pScaleY;

				// Becomes true once the first frame at or past CELE_FRAME_START has been made into
				// its own one-step set.
				boolean firstCeleFrameDone = false;

				for (int i = 0; i < len; i++) {
					KeyFrameInfo frame = motionInfo.keyFrameCache.get(i);
					if (frame.index == 0) {
						continue;
					}

					// Traced for camp 0: frames 1–23 count as start, 24 is left out, 25–53 attack,
					// 54 left out, 55–95 last, 96 left out, 97–200 death.
					if (frame.index < ATTACK_FRAME_START) {
						startCount++;
						if (startFirst == 0) {
							startFirst = i;
						}
					} else if (frame.index == ATTACK_FRAME_START) {

					} else if (frame.index <= ATTACK_FRAME_START
							+ ATTACK_RATE_LEN_1[campCode]) {
						attackCount++;
						if (attackFirst == 0) {
							attackFirst = i;
						}
					} else if (frame.index == ATTACK_FRAME_START
							+ ATTACK_RATE_LEN_1[campCode] + 1) {
					} else if (frame.index < CELE_FRAME_START[campCode]) {
						lastCount++;
						if (lastFirst == 0) {
							lastFirst = i;
						}
					} else if (frame.index == CELE_FRAME_START[campCode]) {

					} else if (frame.index <= 200) {
						deathCount++;
						if (deathFirst == 0) {
							deathFirst = i;
						}
					}
				}

				IEntityModifier[] start = null;
				IEntityModifier[] startRev = null;
				IEntityModifier[] attack = null;
				IEntityModifier[] attackRev = null;
				IEntityModifier[] last = null;
				IEntityModifier[] lastRev = null;
				IEntityModifier[] death = null;
				IEntityModifier[] deathRev = null;

				IEntityModifier[] attackFrame24 = null;
				IEntityModifier[] attackFrame24Rev = null;

				IEntityModifier[] firstCeleFrame = null;
				IEntityModifier[] firstCeleFrameRev = null;

				// Arrays are only created for phases that have frames, so empty phases stay null
				// in the returned sets.
				if (startCount > 0) {
					start = new IEntityModifier[startCount];
					startRev = new IEntityModifier[startCount];
				}

				if (attackCount > 0) {
					attack = new IEntityModifier[attackCount];
					attackRev = new IEntityModifier[attackCount];
				}
				if (lastCount > 0) {
					last = new IEntityModifier[lastCount];
					lastRev = new IEntityModifier[lastCount];
				}
				if (deathCount > 0) {
					death = new IEntityModifier[deathCount];
					deathRev = new IEntityModifier[deathCount];
				}

				// The loop starts at 1 because each step is the change from the previous list
				// entry; lastframeIndex is the frame number the next duration is measured from.
				int i = 1;
				int lastframeIndex = 0;
				for (; i < len; i++) {
					KeyFrameInfo frame = motionInfo.keyFrameCache.get(i);
					KeyFrameInfo preFrame = motionInfo.keyFrameCache
							.get(i - 1);
					float moveDuration = 0f;

					if (frame.index == 0) {
						continue;
					}

					// the frame's own index is kept even when the first
					// frame's data stands in for it below
					int frameIndex = frame.index;

					// The first frame at or past the threshold takes its pose data from list
					// position 0, so that step moves the entity to the motion's opening pose,
					// while frameIndex keeps the real number for timing and placement.
					if (!firstCeleFrameDone
							&& frameIndex >= CELE_FRAME_START[campCode]) {
						frame = motionInfo.keyFrameCache.get(0);
					}

					// A zero scale is taken as 1 and written back onto the frame objects, so the
					// comparisons and products below never work with 0.
					if (frame.pScaleX == 0) {
						frame.pScaleX = 1;
					}
					if (frame.pScaleY == 0) {
						frame.pScaleY = 1;
					}
					if (preFrame.pScaleX == 0) {
						preFrame.pScaleX = 1;
					}
					if (preFrame.pScaleY == 0) {
						preFrame.pScaleY = 1;
					}

					// Example: frame 30 after frame 24 at speed 2 gives 6 / 24 * 2 = 0.5 s, so
					// larger speed values make the motion slower. The first frame past the
					// threshold always lasts one frame times speed, and frames after it ignore
					// speed.
					moveDuration = (frameIndex - lastframeIndex) / FRAME_RATE
							* speed;
					if (!firstCeleFrameDone
							&& frameIndex >= CELE_FRAME_START[campCode]) {
						moveDuration = 1 / FRAME_RATE * speed;
					} else if (frameIndex > CELE_FRAME_START[campCode]) {
						moveDuration = (frameIndex - lastframeIndex)
								/ FRAME_RATE;
					}

					AlphaModifier fadeOut = null;
					AlphaModifier fadeIn = null;

					MoveByModifier moveRev = null;
					RotationModifier rotationRev = null;
					ScaleModifier scaleRev = null;

					IEntityModifier move = null;
					IEntityModifier rotationPart = null;
					ScaleModifier scale = null;

					// Part 1 always gets a rotation step. Other parts get one only when rotation
					// is not skipped, the frame value is not 360, and the new angle differs from
					// the previous end by at least 1 degree. The angle is the base rotation plus
					// the frame rotation, and the mirrored copy negates both ends.
					if (partCode == 1
							|| (!skipRotation
									&& frame.rotation != 360
									&& Math.abs((motionInfo.pRotation + frame.rotation)
											- lastRotation) >= 1.0f)) {

						rotationAcc = motionInfo.pRotation + frame.rotation;

						rotationPart = new RotationModifier(moveDuration,
								lastRotation, rotationAcc);
						rotationRev = new RotationModifier(moveDuration,
								-lastRotation, -rotationAcc);
						// The first frame past the threshold does not advance lastRotation, so the
						// step after it still starts from the angle reached before it.
						if (firstCeleFrameDone
								|| frameIndex < CELE_FRAME_START[campCode]) {
							lastRotation = rotationAcc;
						}
					}

					// Moves under 0.1 on both axes are dropped; the mirrored move negates only the
					// x change, e.g. (5, -2) becomes (-5, -2).
					if (Math.abs(frame.pX - preFrame.pX) >= 0.1f
							|| Math.abs(frame.pY - preFrame.pY) >= 0.1f) {
						move = new MoveByModifier(moveDuration, frame.pX
								- preFrame.pX, frame.pY - preFrame.pY);

						moveRev = new MoveByModifier(moveDuration, -(frame.pX
								- preFrame.pX), frame.pY - preFrame.pY);
					}

					// Scale changes under 0.02 on both axes are dropped. The target is the frame
					// scale times the base scale, e.g. 1.5 * 0.8 = 1.2, and each step starts from
					// the previous target.
					if (Math.abs(frame.pScaleX - preFrame.pScaleX) >= 0.02f
							|| Math.abs(frame.pScaleY - preFrame.pScaleY) >= 0.02f) {

						scaleXAcc = frame.pScaleX * motionInfo.pScaleX;
						scaleYAcc = frame.pScaleY * motionInfo.pScaleY;
						scale = new ScaleModifier(moveDuration, lastScaleX, scaleXAcc,
								lastScaleY, scaleYAcc);
						// scaling is the same for the mirrored motion
						scaleRev = scale;
						// Uses the same rule as lastRotation: the first frame past the threshold
						// leaves the running scale unchanged.
						if (firstCeleFrameDone
								|| frameIndex < CELE_FRAME_START[campCode]) {
							lastScaleX = scaleXAcc;
							lastScaleY = scaleYAcc;
						}
					}

					// Entering a blank frame fades out and then hides the entity; leaving one
					// shows it, fades in and restores alpha 1.
					if (frame.bBlank) {
						// The fade is only created on the change from visible to blank, so
						// consecutive blank frames only add delay.
						if (!preFrame.bBlank) {
							fadeOut = new FadeOutModifier(moveDuration,
									new IEntityModifierListener() {
										public void onModifierStarted(
												IModifier<IEntity> modifier,
												IEntity item) {
										}

										public void onModifierFinished(
												IModifier<IEntity> modifier,
												IEntity item) {
											item.setVisible(false);
										}
									});
						}
					} else {
						if (preFrame.bBlank) {
							fadeIn = new FadeInModifier(moveDuration,
									new IEntityModifierListener() {
										public void onModifierStarted(
												IModifier<IEntity> modifier,
												IEntity item) {
											item.setVisible(true);
										}

										public void onModifierFinished(
												IModifier<IEntity> modifier,
												IEntity item) {
											item.setAlpha(1f);
										}
									});
						}
					}

					// A fade takes priority and replaces any rotation, move or scale for this
					// step, and the mirrored set shares the same modifier. Otherwise the modifiers
					// present run in parallel. With none present, a DelayModifier keeps the step's
					// duration so later steps stay in time.
					IEntityModifier stepRev = scaleRev;
					IEntityModifier step = scale;

					if (fadeOut != null) {
						step = fadeOut;
						stepRev = fadeOut;
					} else if (fadeIn != null) {
						step = fadeIn;
						stepRev = fadeIn;
					} else if (rotationPart != null && move != null
							&& scale != null) {
						step = new ParallelEntityModifier(rotationPart, move,
								scale);
						stepRev = new ParallelEntityModifier(rotationRev,
								moveRev, scaleRev);
					} else if (rotationPart != null && move != null) {
						step = new ParallelEntityModifier(move, rotationPart);
						stepRev = new ParallelEntityModifier(rotationRev,
								moveRev);
					} else if (rotationPart != null && scale != null) {
						step = new ParallelEntityModifier(rotationPart, scale);
						stepRev = new ParallelEntityModifier(rotationRev,
								scaleRev);
					} else if (move != null && scale != null) {
						step = new ParallelEntityModifier(move, scale);
						stepRev = new ParallelEntityModifier(moveRev, scaleRev);
					} else if (rotationPart != null) {
						step = rotationPart;
						stepRev = rotationRev;
					} else if (move != null) {
						step = move;
						stepRev = moveRev;
					} else if (scale != null) {
						step = scale;
						stepRev = scaleRev;
					} else {
						step = new DelayModifier(moveDuration);
						stepRev = step;
					}

					// Placement uses the same frame ranges as the counting pass, and each branch
					// that handles a frame also resets lastframeIndex. Frame 24 and the first
					// frame past the threshold go into one-element arrays. The frame right after
					// the attack range yields no step but still moves the timing base.
					if (frameIndex < ATTACK_FRAME_START) {
						start[i - startFirst] = step;
						startRev[i - startFirst] = stepRev;
						lastframeIndex = frameIndex;
					} else if (frameIndex == ATTACK_FRAME_START) {
						attackFrame24 = new IEntityModifier[] { step };
						attackFrame24Rev = new IEntityModifier[] { stepRev };
						lastframeIndex = frameIndex;
					} else if (frameIndex <= ATTACK_FRAME_START
							+ ATTACK_RATE_LEN_1[campCode]) {
						attack[i - attackFirst] = step;
						attackRev[i - attackFirst] = stepRev;
						lastframeIndex = frameIndex;
					} else if (!firstCeleFrameDone
							&& frameIndex >= CELE_FRAME_START[campCode]) {
						firstCeleFrame = new IEntityModifier[] { step };
						firstCeleFrameRev = new IEntityModifier[] { stepRev };
						lastframeIndex = frameIndex;

						firstCeleFrameDone = true;
					} else if (frameIndex == ATTACK_FRAME_START
							+ ATTACK_RATE_LEN_1[campCode] + 1) {
						lastframeIndex = frameIndex;
					} else if (frameIndex < CELE_FRAME_START[campCode]) {
						last[i - lastFirst] = step;
						lastRev[i - lastFirst] = stepRev;
						lastframeIndex = frameIndex;
					} else if (frameIndex > CELE_FRAME_START[campCode]) {
						death[i - deathFirst] = step;
						deathRev[i - deathFirst] = stepRev;
						lastframeIndex = frameIndex;
					}
				}

				sets[0] = start;
				sets[1] = startRev;

				sets[2] = attack;
				sets[3] = attackRev;

				sets[4] = last;
				sets[5] = lastRev;

				sets[6] = death;
				sets[7] = deathRev;

				sets[8] = attackFrame24;
				sets[9] = attackFrame24Rev;

				sets[10] = firstCeleFrame;
				sets[11] = firstCeleFrameRev;
			}
		}

		return sets;
	}

	/**
	 * Parses the XML of each existing part of a camp into FlashMotionCache, covering races below
	 * raceNum and parts below partNum. Per-race files are read from "gfx/xml/<race>/". Files are
	 * chosen by the same part-code rules as getMotionInfo, while effect parts 18–21 load the same
	 * shared file once for each race.
	 */
	protected static void initCampMotionInfo(int campCode, int raceNum,
			int partNum) {
		String[] races = UnitConstants.sCampRaceNames[campCode];
		String[] parts = UnitConstants.sCampPartNames[campCode];

		for (int iRace = 0; iRace < raceNum; iRace++) {
			for (int iPart = 0; iPart < partNum; iPart++) {
				if (unitPartExist(campCode, iRace, iPart)) {
					sStringBuffer.setLength(0);
					sStringBuffer.append("gfx/xml/").append(races[iRace])
							.append("/");
					String pathBase = sStringBuffer.toString();

					sStringBuffer.setLength(0);
					sStringBuffer.append(races[iRace]).append("_")
							.append(parts[iPart]).append(".xml");
					String fileName = sStringBuffer.toString();

					if (iPart == 15) {
						if (campCode == 2) {
							FlashMotionCache.INSTANCE.initMotionInfos(
									mAssetManager, pathBase, fileName);
						} else if (campCode == 0
								&& iRace == 3) {
							// This file comes from its own folder whatever the race name is, and
							// getMotionInfo looks it up by the same fixed name.
							FlashMotionCache.INSTANCE.initMotionInfos(
									mAssetManager, "gfx/xml/Gorilla/",
									"Gorilla_attack_1.xml");
						}
					} else if (iPart == 14) {
						// part 14 has no motion
					} else if (iPart == 16) {
						if (campCode != 2
								&& unitPartExist(campCode, iRace, iPart)) {
							FlashMotionCache.INSTANCE.initMotionInfos(
									mAssetManager, pathBase, fileName);
						}
					} else if (iPart == 17) {
						if (campCode != 2
								&& unitPartExist(campCode, iRace, iPart)) {
							FlashMotionCache.INSTANCE.initMotionInfos(
									mAssetManager, pathBase, fileName);
						}
					} else if (iPart == 18) {
						FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
								"gfx/xml/", "Blood.xml");
					} else if (iPart == 19) {
						FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
								"gfx/xml/", "ghost.xml");
					} else if (iPart == 20) {
						FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
								"gfx/xml/", "die_effect.xml");
					} else if (iPart == 21) {
						FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
								"gfx/xml/", "die_blood.xml");
					} else {
						FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
								pathBase, fileName);
					}
				}
			}
		}
	}

	/**
	 * For each race below raceNum, stores the cached position of one part in posArray and its
	 * pivot in cenArray, where pivot = size * geomPoint + left/top offset. For example, width 40,
	 * geomPointX 0.5 and left -20 give cX = 0. cenArray may be null to keep positions only, and
	 * posArray needs at least raceNum entries.
	 */
	protected static void initCampPartPosition(int iCamp, int raceNum,
			int partCode, Vector2[] posArray, Vector2[] cenArray) {
		String[] races = UnitConstants.sCampRaceNames[iCamp];
		String[] parts = UnitConstants.sCampPartNames[iCamp];

		// Needs a cached motion for this part of every race below raceNum, so it must run after
		// initMotionInfos.
		for (int iRace = 0; iRace < raceNum; iRace++) {
			sStringBuffer.setLength(0);
			sStringBuffer.append(races[iRace]).append("_")
					.append(parts[partCode]).append(".xml");
			String fileName = sStringBuffer.toString();

			MotionInfo info = FlashMotionCache.INSTANCE
					.getMotionInfos(fileName);
			float cX = info.width * info.geomPointX + info.left;
			float cY = info.height * info.geomPointY + info.top;

			posArray[iRace] = new Vector2();
			posArray[iRace].x = info.pX;
			posArray[iRace].y = info.pY;

			if (cenArray != null) {
				cenArray[iRace] = new Vector2();
				cenArray[iRace].x = cX;
				cenArray[iRace].y = cY;
			}
		}
	}

	/**
	 * Reads the prebuilt snapshot from assets. If that fails, it parses every camp's XML files
	 * (races 8/8/4, parts 23/27/32) and writes a snapshot to the app's private file storage.
	 */
	protected static void initMotionInfos(FortConquerActivity activity) {
		// If the snapshot asset cannot be opened or read, the IOException is logged and the cache
		// is filled by parsing instead.
		try {
			InputStream input = mAssetManager.open("gfx/xml/AllMotions.oos");
			FlashMotionCache.INSTANCE.restoreMotionData(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();

			// The race counts 8, 8 and 4 match the sizes of the reference tables that
			// initRefPartPositions fills.
			initCampMotionInfo(0, 8, 23);
			initCampMotionInfo(1, 8, 27);
			initCampMotionInfo(2, 4, 32);

			// A failed write is only logged; the cache is already filled, so startup goes on.
			try {
				FileOutputStream fout = activity.openFileOutput("AllMotions.oos",
						Context.MODE_PRIVATE);
				FlashMotionCache.INSTANCE.saveMotionData(fout);
				fout.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Part codes 0, 2 and 7 fill the tables named for head, chest and right arm; the right-arm
	 * table is filled for camp 0 only.
	 */
	protected static void initRefPartPositions() {
		initCampPartPosition(0, 8, 0, sBipedHeadPosition,
				sBipedHeadCenter);
		initCampPartPosition(1, 8, 0, sQuadHeadPosition, sQuadHeadCenter);
		initCampPartPosition(2, 4, 0, sDragonHeadPosition, sDragonHeadCenter);

		initCampPartPosition(0, 8, 2, sBipedChestPosition,
				sBipedChestCenter);
		initCampPartPosition(1, 8, 2, sQuadChestPosition, sQuadChestCenter);
		initCampPartPosition(2, 4, 2, sDragonChestPosition, sDragonChestCenter);

		initCampPartPosition(0, 8, 7, sBipedRArmPosition, sBipedRArmCenter);
	}

	/**
	 * raceCode counts from the camp's first race; race numbers below are absolute:
	 * CAMP_RACE_START[camp] + raceCode. Parts 24 and 25 exist in camp 1 only for race 12, and
	 * part 26 only for race 15; camp 2 never has part 26. Part 1 is absent for races in
	 * UNIT_RACE_NO_MOUTH, which must stay sorted for binarySearch. Part 3 is absent in camp 0 when
	 * sBipudTailType is 0, and in camp 1 for race 15. Part 22 exists in camp 0 only for raceCode 3.
	 */
	public static boolean unitPartExist(int camp, int raceCode, int part) {
		// Traced: camp 2 with part 26 fails the last clause, and camp 0 with part 22 passes only
		// for raceCode 3. The camp 0 tail check indexes sBipudTailType by the camp-relative
		// raceCode, while the other race checks add CAMP_RACE_START.
		return 	!(camp == 1 && (part == 24
				|| part == 25) && UnitConstants.CAMP_RACE_START[camp] + raceCode != 12)
				&&	!(camp == 1 && (part == 26)	&& UnitConstants.CAMP_RACE_START[camp] + raceCode != 15)
				&& 	!(part == 1	&& Arrays.binarySearch(UnitConstants.UNIT_RACE_NO_MOUTH,
						UnitConstants.CAMP_RACE_START[camp] + raceCode) >= 0)
					
				&&	!(camp == 0 
						&& (part == 3 						
						&& UnitConstants.sBipudTailType[raceCode] == 0))
				&&	!(camp == 1
						&& part == 3
						&& UnitConstants.CAMP_RACE_START[camp] + raceCode == 15)
				&&  !(camp == 0 && part == 22 && raceCode != 3)
				&&  !(camp == 2 && part == 26);
	}
}
