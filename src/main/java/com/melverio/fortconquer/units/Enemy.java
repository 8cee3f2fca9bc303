/*
 * Builds and sends the computer side's units for one stage. The constructor sizes the enemy fort
 * from the stage number, creates one waiting queue per lane, and fills the pools of regular, elite
 * and dragon templates that later teams copy from. createAWave decides how many units a wave holds
 * and calls createATeam, which copies random templates and queues each copy on a lane. sendUnits
 * then moves at most one queued unit per lane into the scene on each call. mDiffer carries a
 * running surplus of team size from call to call, so large and small teams even out over time.
 */
package com.melverio.fortconquer.units;

import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.stages.StageData;

import java.util.ArrayList;

import org.anddev.andengine.util.MathUtils;

public class Enemy {

	protected ArrayList mUnitChosen;
	protected ArrayList mDragonChosen;
	protected int mDragonChoNum;
	protected int mUnitChoNum;
	protected int mTowerNum;

	protected int mLastLaneIndex;
	protected int mLastTeamNum;
	protected int mWaveSent;
	protected int mTeamSent;
	protected int mUnitSent;
	/**
	 * Running sum of how far random team sizes ran above or below their midpoint; createATeam
	 * drops or adds one unit when it reaches +2 or -2, then resets it.
	 */
	protected float mDiffer;

	/**
	 * Static, so it is shared by every Enemy instance, and each constructor replaces it.
	 */
	protected static Fort sFort;
	protected GameScene mGameScene;
	protected StageData mStageData;
	/**
	 * Holds one list per lane, used first-in first-out: createATeam appends units and sendUnits
	 * removes from the front.
	 */
	protected ArrayList mUnitCreated;

	protected static int[] sRaceLevels;

	public Enemy(GameScene gameScene, StageData stageData) {
		this.mStageData = stageData;
		this.mGameScene = gameScene;

		mWaveSent = 0;
		mTeamSent = 0;
		mUnitSent = 0;
		mDiffer = 0;

		// Five stages per fort level, so stages 1-5 give 1 and stage 12 gives 11 / 5 + 1 = 3.
		int level = (mStageData.mStage - 1) / 5 + 1;
		sFort = new Fort(gameScene, level, false);

		mUnitCreated = new ArrayList();
		// The per-lane lists must exist before createATeam indexes them by lane.
		for (int i = 0; i < Lane.sLaneNumber; i++) {
			mUnitCreated.add(new ArrayList());
		}

		initUnitChosen(stageData);
	}

	public void attachUnits() {

	}

	/**
	 * @param teamMember
	 *            number of units in the team; 0 picks a random size and
	 *            draws the units from mUnitChosen
	 * @param unitChoSource
	 *            the units the team is copied from
	 */
	public void createATeam(int teamMember, ArrayList unitChoSource) {

		// A size of 0 switches to random mode, capped by maxNum: stage 10 or lower starts with 1
		// and then 2, stages up to 35 use 2, stages 36-100 use 2 for the first team and then 3.
		// After a team of three or more the cap is always 2.
		if (teamMember == 0) {
			int maxNum = 3;
			if (mStageData.mStage <= 35) {
				if (mTeamSent == 0 && mStageData.mStage <= 10) {
					maxNum = 1;
				} else {
					maxNum = 2;
				}
			} else if (mStageData.mStage <= 100) {
				if (mTeamSent == 0) {
					maxNum = 2;
				}
			}
			if (mLastTeamNum >= 3) {
				maxNum = 2;
			}

			teamMember = MathUtils.random(1, maxNum);

			unitChoSource = mUnitChosen;

			// Example: with maxNum 2 the midpoint is 1.5, so four teams of 2 in a row push mDiffer
			// to 2.0, and the fourth is cut to 1. The +1 branch can lift a team above maxNum.
			mDiffer += teamMember - (maxNum + 1) / 2.f;
			if (mDiffer >= 2) {
				teamMember--;
				mDiffer = 0;
			}
			if (mDiffer <= -2) {
				teamMember++;
				mDiffer = 0;
			}
		}

		for (int i = 0; i < teamMember; i++) {

			// Assumes the source list holds at least one unit.
			int pick = MathUtils.random(0, unitChoSource.size() - 1);
			Unit source = (Unit) unitChoSource.get(pick);

			// Only the copy is queued, so the pooled template is never placed in a lane.
			Unit unit = source.deepCopy();

			mUnitSent++;
			// Picks a random lane from 0 to 4. If it matches the previous unit's lane it moves to
			// the next lane, wrapping around, so consecutive units spread out unless the target
			// rule below overrides it.
			int laneIndex = MathUtils.random(0, 4);
			if (laneIndex == mLastLaneIndex) {
				laneIndex++;
				laneIndex %= Lane.sLaneNumber;
			}

			// follow the unit the fort is attacking
			UnitPart target = getFort().mAttackTarget;
			// When the fort has a living target and the unit is not camp 2, the unit goes to the
			// target's lane. If that lane was also the last one used, still has queued units, and
			// the target is not camp 2, it takes findNextFortEnemy's lane instead, or a random
			// offset of 1 to 4 lanes from the target lane if that result is out of range.
			if (target != null && target.mState != UnitPart.UnitState.UNIT_DEAD
					&& unit.getCamp() != 2) {

				int lane = target.mPosLane;
				if (lane == mLastLaneIndex
						&& ((ArrayList) mUnitCreated.get(lane)).size() > 0
						&& target.getCamp() != 2) {
					laneIndex = mGameScene.findNextFortEnemy(mLastLaneIndex);

					if (laneIndex < 0 || laneIndex >= Lane.sLaneNumber) {
						laneIndex = lane + MathUtils.random(1, 4);
						laneIndex %= Lane.sLaneNumber;
					}
				} else {
					laneIndex = lane;
				}

			}
			// Column 99 is one short of the right-hand fort's column 100, set in Fort.reset.
			unit.setPos(99, laneIndex, mGameScene.mLanes[laneIndex]);
			mLastLaneIndex = laneIndex;
			((ArrayList) mUnitCreated.get(laneIndex)).add(unit);
		}

		// Sets the cap for the next random-size team.
		mLastTeamNum = teamMember;
		mTeamSent++;
	}

	public void createAWave() {

		// Example: stage 50 gives 3.0. Above 60 the slope is gentler, so stage 150 gives 3.3 + 1 =
		// 4.3. Stages 161-200 are fixed at 4.4, and the value never exceeds 8.
		float balance = 1 + mStageData.mStage / 25.f;

		if (mStageData.mStage > 60) {
			balance = 3.3f + (mStageData.mStage - 60.f) / 90.f;
		}
		if (mStageData.mStage > 160 && mStageData.mStage <= 200) {
			balance = 4.4f;
		}
		if (balance > 8.f) {
			balance = 8.f;
		}

		// Waves 1, 4, 7 and so on send mDragonChoNum dragons while the dragon pool is non-empty.
		if ((mWaveSent % 3) == 1 && mDragonChosen != null
				&& mDragonChosen.size() > 0) {
			FortConquerActivity.sSoundPlayer.playSound(19, 1);
			createATeam(mDragonChoNum, mDragonChosen);

			int popRes = MathUtils.random(Math.round(balance), Math
					.round(balance * 1.25f));
			// Each dragon takes 2.5 from the wave budget. A result of exactly 0 still passes the
			// check and makes createATeam pick a random size.
			popRes -= (int) (mDragonChoNum * 2.5);
			if (popRes >= 0 && FortConquerActivity.sCurrentStage % 10 == 0) {
				createATeam(popRes, mUnitChosen);
			}

			// Clearing the pool at stage 10 limits that stage to a single dragon wave.
			if (FortConquerActivity.sCurrentStage == 10) {
				mDragonChosen = null;
			}

		} else {
			// Example: balance 3.0 gives a team of between round(3.0) = 3 and round(3.75) = 4
			// units.
			int teamOne = MathUtils.random(Math.round(balance), Math
					.round(balance * 1.25f));
			createATeam(teamOne, mUnitChosen);
			if (teamOne >= 2) {
				FortConquerActivity.sSoundPlayer.playSound(19, 1);
			}

			// The midpoint here is (4 + 3) / 2 = 3.5 for balance 3.0, but mDiffer is only acted on
			// in createATeam's random-size mode.
			mDiffer += teamOne - (Math.round(balance * 1.25f) + Math
					.round(balance)) / 2.f;
		}

		mWaveSent++;
	}

	public Fort getFort() {
		return sFort;
	}

	protected void initUnitChosen(StageData stageData) {

		// Pool size is 4 for stages 1-15 and grows by one every 15 stages, reaching the cap of 10
		// at stage 91.
		mUnitChoNum = (stageData.mStage - 1) / 15 + 4;
		if (mUnitChoNum > 10) {
			mUnitChoNum = 10;
		}

		mUnitChosen = new ArrayList();
		mDragonChosen = new ArrayList();

		// Example: at stage 16 the pool is 5, so 5 - 3 = 2 elites, which is within the half-pool
		// cap of 5 / 2 = 2.
		int eliteNumber = 1;
		if (stageData.mStage > 15) {
			eliteNumber = mUnitChoNum - 3;
		}

		if (eliteNumber > mUnitChoNum / 2) {
			eliteNumber = mUnitChoNum / 2;
		}

		// The first half of the pool, rounded up, comes from camp 0. The race range widens with
		// sCurrentStage until stage 100, then stays at the camp start plus 7.
		for (int i = 0; i < (mUnitChoNum + 1) / 2; i++) {

			int range = UnitConstants.CAMP_RACE_START[0]
					+ 8 - 1;
			if (FortConquerActivity.sCurrentStage <= 100) {
				range = UnitConstants.CAMP_RACE_START[0]
						+ ((FortConquerActivity.sCurrentStage - 1) / 10 + 5) / 2;
			}
			int rand = MathUtils.random(0, range);

			Unit unit = new Unit(rand, rand, rand, false);
			reduceNewbieDifficulty(unit);
			unit.createModifiers();
			mUnitChosen.add(unit);
		}
		// The second half comes from camp 1, drawn with a lower bound of 8.
		for (int i = 0; i < mUnitChoNum / 2; i++) {
			int range = UnitConstants.CAMP_RACE_START[1]
					+ 8 - 1;

			if (FortConquerActivity.sCurrentStage <= 100) {
				range = UnitConstants.CAMP_RACE_START[1]
						+ ((FortConquerActivity.sCurrentStage - 1) / 10 + 6) / 2 - 1;
			}
			int rand = MathUtils.random(8, range);
			Unit unit = new Unit(rand, rand, rand, false);
			reduceNewbieDifficulty(unit);
			unit.createModifiers();
			mUnitChosen.add(unit);
		}

		// Elites use ENEMY_FORMULA rows, and the highest row index grows every 10 stages, clamped
		// to the last row.
		for (int i = 0; i < eliteNumber; i++) {
			int range = (stageData.mStage - 1) / 10 + 1;
			if (range >= UnitConstants.ENEMY_FORMULA.length) {
				range = UnitConstants.ENEMY_FORMULA.length - 1;
			}
			int rand = MathUtils.random(0, range);
			Unit unit = new Unit(UnitConstants.ENEMY_FORMULA[rand][0],
					UnitConstants.ENEMY_FORMULA[rand][1],
					UnitConstants.ENEMY_FORMULA[rand][2], false);
			unit.setNewUnitProps(unit, unit, unit, true, true);
			unit.bElite = true;
			reduceNewbieDifficulty(unit);
			unit.createModifiers();
			mUnitChosen.add(unit);
		}

		initialDragonNum(stageData);

		// The first dragon always uses one race for all three parts. Later dragons mix their parts
		// unless the three races sum to a multiple of 3.
		for (int dragonIndex = 0; dragonIndex < mDragonChoNum; dragonIndex++) {
			int dragonRace1 = MathUtils.random(16, 19);
			int dragonRace2 = MathUtils.random(16, 19);
			int dragonRace3 = MathUtils.random(16, 19);

			Unit dragon;
			if (dragonIndex == 0 || (dragonRace1 + dragonRace2 + dragonRace3)
					% 3 == 0) {
				dragon = new Unit(dragonRace1, dragonRace1, dragonRace1,
						false);

			} else {
				dragon = new Unit(dragonRace1, dragonRace2, dragonRace3,
						false);
			}

			dragon.setNewUnitProps(dragon, dragon, dragon,
					true, false);
			dragon.bElite = true;
			reduceNewbieDifficulty(dragon);
			dragon.createModifiers();

			mDragonChosen.add(dragon);
		}
	}

	/**
	 * Dragon count per dragon wave: none below stage 10; below 300, one on multiples of 5; below
	 * 600, two on multiples of 10 and one on other multiples of 5; from 600, 3, 2 or 1 in the same
	 * pattern.
	 */
	protected void initialDragonNum(StageData stageData) {
		if (stageData.mStage < 10) {
			mDragonChoNum = 0;
		} else if (stageData.mStage < 300) {
			if (stageData.mStage % 5 == 0) {
				mDragonChoNum = 1;
			} else {
				mDragonChoNum = 0;
			}
		} else if (stageData.mStage < 600) {
			if (stageData.mStage % 10 == 0) {
				mDragonChoNum = 2;
			} else if (stageData.mStage % 5 == 0) {
				mDragonChoNum = 1;
			} else {
				mDragonChoNum = 0;
			}
		} else {
			if (stageData.mStage % 10 == 0) {
				mDragonChoNum = 3;
			} else if (stageData.mStage % 5 == 0) {
				mDragonChoNum = 2;
			} else {
				mDragonChoNum = 1;
			}
		}
	}

	public boolean lost() {
		return sFort.mHealth <= 0;
	}

	public void onUpdate() {

	}

	/**
	 * Health drops to 80% up to stage 5, 90% up to stage 10 and 95% up to stage 15; attack and
	 * speed are unchanged. Every caller runs this before createModifiers.
	 */
	protected void reduceNewbieDifficulty(Unit unit) {
		// process enemy difficulty
		if(mStageData.mStage <= 5){
			unit.setKeyValues(unit.getHealth() * 0.8f, unit.getAttack(),
					unit.getSpeed());
		}else if(mStageData.mStage <= 10){
			unit.setKeyValues(unit.getHealth() * 0.90f, unit.getAttack(),
					unit.getSpeed());
		}else if(mStageData.mStage <= 15){
			unit.setKeyValues(unit.getHealth() * 0.95f, unit.getAttack(),
					unit.getSpeed());
		}
	}

	/**
	 * Sends at most one unit per lane per call, taken from the front of each lane's queue. Races
	 * up to 7 go on the biped layer and all others on the quad layer.
	 */
	public void sendUnits() {
		for (int i = 0; i < Lane.sLaneNumber; i++) {
			if (((ArrayList) mUnitCreated.get(i)).size() > 0) {
				Unit unit = (Unit) ((ArrayList) mUnitCreated.get(i)).remove(0);

				mGameScene.mLanes[i].addUnit(unit, unit.mPosCol);

				if (unit.mUnitPartChest.mRace <= 7) {
					unit.attachToScene(mGameScene.mLanes[i].mBipedLayerRight);
				} else {
					unit.attachToScene(mGameScene.mLanes[i].mQuadLayerRight);
				}

				unit.updateRadarPosition();
				unit.flashRadarPoint();
				mGameScene.playDragGuide(i);
			}
		}
	}
}
