/*
 * Keeps the player's profile and economy in static fields: coins, crystals, arena wins and losses,
 * level, experience, stamina, fort and mineral levels, the owned cards and the shop goods.
 * loadPrefs reads these from CCPrefs, and most setters write the new value straight back. Each
 * stage builds a Player from its GameScene and StageData. The constructor empties the shared card
 * and goods arrays, genCards refills them, and reset clears the per-stage counters. genCards loads
 * the collection before it reads the chosen cards, because a saved choice is kept only if it
 * matches an owned card. recoverRecord can instead rebuild the record from a text backup on
 * external storage.
 */
package com.melverio.fortconquer.units;

import android.os.Environment;
import android.util.Log;

import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.Calculator;
import com.melverio.fortconquer.FortConquerActivity;
import com.melverio.fortconquer.component.CoinBarEntity;
import com.melverio.fortconquer.kits.SecurityInt;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.stages.StageData;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.anddev.andengine.util.MathUtils;

public class Player {
	protected int mBagNum;
	protected static int sCardNum;
	/**
	 * Coin balance, capped at 9999999 by changeCoins and by recovery, and stored under
	 * "total_coin".
	 */
	private static final SecurityInt sCoins = new SecurityInt();

	/**
	 * Crystal balance, capped at 99999 and stored under "TOTAL_CRYSTAL".
	 */
	private static final SecurityInt sCrystals = new SecurityInt();
	/**
	 * Earnings for the current stage only; reset zeroes them.
	 */
	private static final SecurityInt sLastStageCoins = new SecurityInt();
	private static final SecurityInt sLastStageCrystals = new SecurityInt();
	protected GameScene mGameScene;
	
	protected ArrayList<Card> mCardSelected;
	/**
	 * The whole owned collection, shared by all instances; each constructor replaces it with an
	 * empty list.
	 */
	protected static ArrayList sCards;
	protected static Fort sFort;
	protected static int sFortLevel;
	
	protected float mResource;
	protected static int sMineralsLevel;
	protected static int sMineralsPerMin;
	/**
	 * The constructor and reset set this to 1; lostDone needs it to be 2.
	 */
	protected static int nPay;
	protected StageData mStageData;

	private static int sKillNum;
	protected ArrayList mUnitCreated;

	public static final int GOODS_NUM = 20;
	public static final int GOODS_P_N = 1;
	public static final int GOODS_N_N = 16;
	public static final int GOODS_D_N = 3;

	/**
	 * Twenty shop slots; a null slot is empty and is saved as a removed key.
	 */
	public static Card[] sAllGoods = null;

	private static final SecurityInt mPlayerStamina = new SecurityInt();

	public static int[] sLastStageReward;

	private static String mPlayerName = "Player";
	private static int mPlayerLevel;
	private static int mPlayerExp;

	/**
	 * Crystal price from the last getArenaCrystalCost call; payArenaCrystal charges this stored
	 * value, so the cost must be computed first.
	 */
	public static int mArenaUseCrystalShowed;
	
	
	private static int mArenaWon;
	private static int mArenaLost;
	private static int mArenaLostLasted;
	
	public static final int EXP_PER_LV = 100;
	public static final int INIT_STAMINA_COST = 10;
	public static final int INIT_STAMINA = 30;
	public static final int MAX_LEVEL = 500;
	
	public static final int EXP_STAGE_WIN = 5;
	public static final int EXP_ARENA_WIN = 15;
	public static final int EXP_ARENA_LOSE = 1;
	
	public static final int STAMINA_PER_CRYSTAL = 10;
	
	/**
	 * A change that would go below zero returns false and leaves the balance as it was. Otherwise
	 * the change is added, the total is capped, saved and shown. Example: 50 coins with -60 gives
	 * false; 9999990 with +20 gives 9999999.
	 */
	public static synchronized boolean changeCoins(int coin) {
		if (sCoins.get() + coin < 0) {
			return false;
		}
		sCoins.add(coin);
		if(sCoins.get() > 9999999){
			sCoins.set(9999999);
		}
		CCPrefs.setSafeInt(AppContext.getActivity(), "total_coin", sCoins.get());
		CoinBarEntity.updateCurText();
		return true;
	}

	
	/**
	 * Returns 0 when stamina covers the arena cost. Otherwise it prices a refill to full at ten
	 * stamina per crystal, rounded up. Example: full 40 and stamina 13 give 27/10 = 2.7, so 3
	 * crystals.
	 */
	public static synchronized int getArenaCrystalCost() {
		if(getStamCost() > mPlayerStamina.get()){
			mArenaUseCrystalShowed =  (int)Math.ceil((getPlayerFullStamina() - mPlayerStamina.get())/10f);
			return mArenaUseCrystalShowed;
		}
		
		return 0;
		
	}
	
	/**
	 * The added stamina is clamped to full, so stamina bought through rounding is dropped.
	 * Example: 13 + 30 = 43 becomes 40.
	 */
	public static synchronized void payArenaCrystal(){
		changeCrystals(-mArenaUseCrystalShowed);
		updatePlayerStamina(mArenaUseCrystalShowed * 10);
		
	}
	public static int getArenaWon(){
		return 	mArenaWon ;
	}
	
	public static int getArenaLost(){
		return 	mArenaLost ;		
	}
	
	public static int getArenaLostLasted(){
		return 	mArenaLostLasted ;						
	}
	
	public static synchronized void updateArenaWon(){
		mArenaWon++;
		CCPrefs.setSafeInt(AppContext.getActivity(), "arena_won", mArenaWon);
	}
	
	public static synchronized void updateArenaLost(){
		mArenaLost++;
		CCPrefs.setSafeInt(AppContext.getActivity(), "arena_lost", mArenaLost);
	}
	
	
	/**
	 * Called only from updatePlayerExp; the level is capped at MAX_LEVEL and saved.
	 */
	private static synchronized void updatePlayerLevel(){
		mPlayerLevel++;
		if(mPlayerLevel > MAX_LEVEL){
			mPlayerLevel = MAX_LEVEL;
		}
		CCPrefs.setSafeInt(AppContext.getActivity(), "player_level", mPlayerLevel);
	}
	
	/**
	 * Level 1 costs 10 and each further level adds 2, up to 200, which is reached at level 96:
	 * (96-1)*2+10 = 200.
	 */
	public static synchronized int getStamCost(){
		int cost =  (mPlayerLevel - 1) * 2 + INIT_STAMINA_COST;
		if(cost > 200){
			cost = 200;
		}
		return cost;
	}
	
	public static synchronized void payArenaStam(){
		updatePlayerStamina(-getStamCost());
	}
	
	public static synchronized void setArenaLostLasted(int mArenaLostLasted_){
		mArenaLostLasted = mArenaLostLasted_;		
	}
	
	public static synchronized int getPlayerExp(){
		return mPlayerExp;
	}
	
	/**
	 * Experience is never reset on level-up, so this is a running total. Level 3 needs 300 in all.
	 */
	public static synchronized int getNexLvExp(){
		return mPlayerLevel * EXP_PER_LV;
	}
	
	/**
	 * The threshold is read before the new experience is added. One call raises the level by at
	 * most one, even when the gain passes several thresholds. Example: level 1 with 95 exp, +15
	 * gives 110 ≥ 100, so level 2, and the next target is 200.
	 */
	public static synchronized void updatePlayerExp(int exp_){
		
		int nex = getNexLvExp();
		
		mPlayerExp += exp_;
		CCPrefs.setSafeInt(AppContext.getActivity(), "player_exp", mPlayerExp);
		
		if(mPlayerExp >= nex){
			updatePlayerLevel();
		}		
	}
	
	/**
	 * 2 crystals plus 2 for every full ten levels, capped at 20 from level 90 on. Level 25 gives
	 * 25/10*2+2 = 6.
	 */
	public static int getLvUpReward(){
		int reward = ((getPlayerLevel() / 10) * 2 + 2);
		if(reward > 20){
			reward = 20;
		}
		return reward;
		
	}

	public static synchronized String getPlayerName(){
		return mPlayerName;
	}
	
	public static synchronized void setPlayerName(String name_){
		
		CCPrefs.saveString(AppContext.getActivity(), "player_name", name_);	
		mPlayerName = name_;
	}

	public static synchronized int getPlayerStamina(){
		return mPlayerStamina.get();
	}

	/**
	 * Full stamina follows stage progress, not player level: 30 at stage 1 and 2 more per stage,
	 * up to 1000 at stage 486.
	 */
	public static synchronized int getPlayerFullStamina(){
		int stam =  INIT_STAMINA + (FortConquerActivity.sCurrentStage - 1) * 2; 
		if(stam > 1000){
			stam = 1000;
		}
		return stam;
		
	}
	
	public static synchronized int getPlayerLevel(){
		return mPlayerLevel;
	}

	/**
	 * Must run before the getters return stored values. Fort and mineral levels that are missing
	 * or not positive become 1 and are written back.
	 */
	public static synchronized void loadPrefs() {
		FortConquerActivity activity = AppContext.getActivity();
		sCoins.set(CCPrefs.getSafeInt(activity, "total_coin"));
		sCrystals.set(CCPrefs.getSafeInt(activity, "TOTAL_CRYSTAL"));

		sFortLevel = CCPrefs.getSafeInt(activity, "Fort_LEVEL");
		if (sFortLevel <= 0) {
			sFortLevel = 1;
			CCPrefs.setSafeInt(activity, "Fort_LEVEL", 1);
		}
		sMineralsLevel = CCPrefs.getSafeInt(activity, "MINERAL_LEVEL");
		if (sMineralsLevel <= 0) {
			sMineralsLevel = 1;
			CCPrefs.setSafeInt(activity, "MINERAL_LEVEL", 1);
		}
		
		initArenaPrefs();
	}

	
	/**
	 * On first run, while the arena flag is unset, the profile is derived from stage progress at 5
	 * exp per stage passed. Example: stage 41 means 40 passed, 200 exp and level 200/100+1 = 3.
	 * Stamina starts full and the win/loss counts at zero. Then the stored values are loaded into
	 * the statics.
	 */
	protected static synchronized void initArenaPrefs() {
		
		FortConquerActivity activity = AppContext.getActivity();
		if(!CCPrefs.getArenaRecord(activity)){
			int stages_passed = (FortConquerActivity.sCurrentStage - 1);
			int exp = stages_passed * EXP_STAGE_WIN;
			CCPrefs.setSafeInt(activity, "player_exp", exp);
			CCPrefs.setSafeInt(activity, "player_level", exp / EXP_PER_LV + 1);
			CCPrefs.setSafeInt(activity, "player_stamina", getPlayerFullStamina());
			
			CCPrefs.setArenaRecord(activity, true);
			
			String [] default_names = {"Player", "Player", "Player"}; 
			// getLocale must return 0, 1 or 2 to index this array.
			CCPrefs.saveString(activity, "player_name", default_names[AppContext.getLocale()]);
			
			CCPrefs.setSafeInt(activity, "arena_won", 0);
			CCPrefs.setSafeInt(activity, "arena_lost", 0);
			CCPrefs.saveLong(activity, "time_stamp", System.currentTimeMillis());
		}
		
		mPlayerLevel = CCPrefs.getSafeInt(activity, "player_level");
		mPlayerStamina.set(CCPrefs.getSafeInt(activity, "player_stamina"));
		mPlayerExp =  CCPrefs.getSafeInt(activity, "player_exp");
		mPlayerName = CCPrefs.getString(activity, "player_name");		
	
		mArenaWon = CCPrefs.getSafeInt(activity, "arena_won");
		mArenaLost = CCPrefs.getSafeInt(activity, "arena_lost");
		// The losing streak is not stored, so each load restarts it at 0.
		mArenaLostLasted = 0;
		
	}

	
	/**
	 * Adds the delta, then clamps the result to between 0 and the current full stamina before
	 * saving it.
	 */
	public static synchronized void updatePlayerStamina(int stamina){
		mPlayerStamina.add(stamina);
		if(mPlayerStamina.get() < 0){
			mPlayerStamina.set(0);
		}else if(mPlayerStamina.get() > getPlayerFullStamina()){
			mPlayerStamina.set(getPlayerFullStamina());
		}
		CCPrefs.setSafeInt(AppContext.getActivity(), "player_stamina" ,mPlayerStamina.get());		
	}

	/**
	 * Same rules as changeCoins, with a cap of 99999.
	 */
	public static synchronized boolean changeCrystals(int crystal) {
		if (sCrystals.get() + crystal < 0) {
			return false;
		}
		sCrystals.add(crystal);
		if(sCrystals.get() > 99999){
			sCrystals.set(99999);
		}
		CCPrefs.setSafeInt(AppContext.getActivity(), "TOTAL_CRYSTAL", sCrystals.get());
		CoinBarEntity.updateCurText();
		return true;
	}

	public static int getCoins() {
		return sCoins.get();
	}

	public static int getCrystals() {
		return sCrystals.get();
	}

	public static int getLastStageCoins() {
		return sLastStageCoins.get();
	}

	public static int getLastStageCrystals() {
		return sLastStageCrystals.get();
	}

	public static int getLastStageKill() {
		return sKillNum;
	}

	public static synchronized void setLastStageCrystals(int num) {
		sLastStageCrystals.set(num);
	}

	/**
	 * Adds the delta and floors the stage total at 0.
	 */
	public static synchronized void updateLastStageCoins(int coin) {
		sLastStageCoins.add(coin);
		if (sLastStageCoins.get() < 0) {
			sLastStageCoins.set(0);
		}
	}

	public static synchronized void updateLastStageKill() {
		sKillNum++;
	}

	public static void setPay(int pay_){
		nPay = pay_;
	}
	
	/**
	 * Replacing the static lists here drops the last Player's cards and goods until genCards runs.
	 * The mineral rate is rebuilt as 60 plus one increment per level below the current one. With
	 * the flat 10 from getNextLvIncrPerMin, level 4 gives 90.
	 */
	public Player(GameScene gameScene, StageData stageData) {
		mStageData = stageData;
		mGameScene = gameScene;
		sCards = new ArrayList();
		mCardSelected = new ArrayList();
		sAllGoods = new Card[GOODS_NUM];

		sLastStageReward = new int[7];

		// setResource clamps this value to 0..99999.
		setResource(mStageData.mStage / 30 + 8);

		sMineralsPerMin = 60;
		for (int i = 1; i < sMineralsLevel; i++) {
			sMineralsPerMin += getNextLvIncrPerMin(i);
		}
		
		nPay = 1;

	}

	public void attachUnits() {
		addItems();
	}

	private void addItems() {
	}

	public void onUpdate() {

	}

	/**
	 * Each of the 20 units uses its index for all three constructor arguments, and health and
	 * damage are raised by 1.2.
	 */
	public void genAllRaceCards() {

		for (int i = 0; i < 20; i++) {
			Unit unit = new Unit(i, i, i, true);
			unit.setKeyValues(unit.mHealth * 1.2f, unit.mDps * 1.2f,
					unit.mSpeed);
			sCards.add(new Card(unit));
		}
		sCardNum = sCards.size();
	}

	/**
	 * Saved cards load when the record flag is set; otherwise the starter set is made. Goods are
	 * generated the first time ("good_recoed" is 0) and read back after that.
	 */
	public boolean genCards() {

		if (CCPrefs.getRecord(mGameScene.mGameActivity)) {

			genRecordCards();

		} else {
			genInitialCards();
		}
		readChosenCard();

		if (CCPrefs.getSafeInt(mGameScene.mGameActivity, "good_recoed", 0) == 0) {
			genGoodsList();
		} else {
			readGoodsList();
		}
		return CCPrefs.getRecord(mGameScene.mGameActivity);
	}

	/**
	 * A roll at or above chance returns null, which leaves that shop slot empty.
	 */
	private Card genDragonCardIfLucky(float chance, int luckyLevel) {
		float rate = MathUtils.RANDOM.nextFloat();
		if (rate < chance) {
			return Card.genDragonCard(luckyLevel);
		}
		return null;
	}

	/**
	 * Slot 0 gets a troops card. Slot 1 has a 25% chance of a level-2 dragon and slot 2 a 50%
	 * chance of a level-1 dragon. Slot 3 always gets a level-0 dragon, and slots 4–19 get random
	 * cards. The list is saved at once.
	 */
	public void genGoodsList() {
		int i = 0;
		for (; i < GOODS_P_N; i++) {
			sAllGoods[i] = new TroopsCard();
		}
		sAllGoods[i++] = genDragonCardIfLucky(0.25f, 2);
		sAllGoods[i++] = genDragonCardIfLucky(0.5f, 1);
		sAllGoods[i++] = Card.genDragonCard(0);
		for (; i < sAllGoods.length; i++) {
			sAllGoods[i] = Card.genRandomCard();
		}

		saveGoodsList();

	}

	/**
	 * Four fixed starter cards. saveCardRecord also sets the record flag, so later loads take the
	 * saved branch.
	 */
	public void genInitialCards() {
		sCards.add(Card.genCardForNewbie(0));
		sCards.add(Card.genCardForNewbie(2));
		sCards.add(Card.genCardForNewbie(9));
		sCards.add(Card.genCardForNewbie(10));
		
		sCardNum = sCards.size();
		saveCardRecord();
	}
	

	/**
	 * Appends the card and saves the whole collection again.
	 */
	public Card genFirstFreeDragon() {
		Card freeCard = Card.genFirstDragonCard();
		
		sCards.add(freeCard);
		sCardNum = sCards.size();
		saveCardRecord();
		return freeCard;
	}

	/**
	 * Appends to sCards without clearing it, relying on the constructor's empty list.
	 */
	public void genRecordCards() {
		sCardNum = CCPrefs.getCardNum(mGameScene.mGameActivity);
		for (int i = 0; i < sCardNum; i++) {
			String str = CCPrefs.getCard(mGameScene.mGameActivity, i);
			sCards.add(Card.str2card(str));
		}
	}

	public ArrayList getAllCards() {
		return sCards;
	}

	/**
	 * Defaults to 3 packs when none is stored.
	 */
	public int getBagNumber() {
		return CCPrefs.getSafeInt(AppContext.getActivity(), "pack_number", 3);
	}

	public ArrayList<Card> getChosenCards() {
		return mCardSelected;
	}

	/**
	 * 3000 health at level 1 plus 500 per level; level 5 gives 5000.
	 */
	public int getCurLvFortHealth() {
		return (getFortLevel() - 1)
				* 500
				+ 3000;
	}

	public Fort getFort() {
		return sFort;
	}

	public int getFortLevel() {
		return sFortLevel;
	}

	public int getFortUpgradeMoney() {
		return Calculator.fortUpgrade(sFortLevel);
	}

	public int getMineralsLevel() {
		return sMineralsLevel;
	}

	public int getMineralsPerMin() {
		return sMineralsPerMin;
	}

	public int getMineralsUpgradeMoney() {
		return Calculator.mineralsUpgrade(sMineralsLevel);
	}

	/**
	 * The level argument is ignored, so each mineral level adds a flat 10 per minute.
	 */
	public int getNextLvIncrPerMin(int lv) {
		return 10;
	}

	public float getResource() {
		return mResource;
	}

	/**
	 * A bag count of 3 maps to index 0 of UNLOCK_PACK, 4 to index 1, and so on.
	 */
	public int getUnlockPackMoney() {
		return Calculator.ECONOMY.UNLOCK_PACK[getBagNumber() - 3];
	}

	public boolean lost() {
		return sFort.getHealth() <= 0;
	}

	/**
	 * Differs from lost in also needing nPay to be 2, which only setPay can set.
	 */
	public boolean lostDone() {
		return sFort.getHealth() <= 0 && nPay == 2;
	}

	/**
	 * Up to six saved slots are read. A card is kept only if sCards holds an equal card, and it
	 * takes that owned card's id. Empty or stale slots are skipped, so fewer than six may be
	 * chosen.
	 */
	public void readChosenCard() {
		mCardSelected.clear();
		for (int i = 0; i < 6; i++) {
			String saved = CCPrefs.getString(mGameScene.mGameActivity,
					"CHOSEN_PREFIX" + i);
			if (saved != null) {
				Card card = Card.str2card(saved);
				if (sCards.contains(card)) {
					
					card.id =((Card)(sCards.get(sCards.indexOf(card)))).id;
					
					mCardSelected.add(card);
				}
			}
		}
	}
	
	/**
	 * A missing saved slot stays null, matching how saveGoodsList stores empty slots.
	 */
	private void readGoodsList(){
		for (int i = 0; i < sAllGoods.length; i++) {
			String saved = CCPrefs.getGood(mGameScene.mGameActivity, i);
			if (saved != null) {
				Card card = Card.str2card(saved);
				sAllGoods[i] = card;
			}else{
				sAllGoods[i] = null;
			}
		}
	}
	
	// Reads the backup record file from external storage; a read error returns null, not what was read so far.
	public String readFileFromSD() {
		String dirString = null;
		String fileName = "infinitewar.txt";
		StringBuffer buffer = new StringBuffer();

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.d("TestFile", "SD card is not avaiable/writeable right now.");

		} else {
			try {
				dirString = "/mnt/sdcard/";
				File path = new File(dirString);
				File myFile = new File(dirString + fileName);
				if (!path.exists()) {
					Log.d("TestFile", "Path does not exist");
					return null;
				}
				if (!myFile.exists()) {
					Log.d("TestFile", "Fire does not exist");
					return null;
				}
				FileInputStream fin = new FileInputStream(myFile);
				try {
					int i;
					// Each byte becomes one char, so multi-byte text is not decoded.
					while ((i = fin.read()) != -1) {
						buffer.append((char) i);
					}
				} finally {
					fin.close();
				}

			} catch (Exception e) {
				Log.e("TestFile", "Error on writeFilToSD.");
				return null;
			}
			Log.i("readFileFromSD", buffer.toString());
			return buffer.toString();
		}
		return null;
	}


	/**
	 * Reads "key=value" lines. Each number is clamped by parseBounded, applied to the statics and
	 * saved to prefs. "card_num=" must come before the card lines, because they are matched only
	 * up to sCardNum. Example: "level_passed0=12" sets stage 13 and stores 12 as passed.
	 */
	public boolean recoverRecord() {
		String record = readFileFromSD();
		if (record != null) {
			String[] datas = record.split("\n");
			try {
				for (String data : datas) {
					if (data.startsWith("card_num=")) {
						sCardNum = parseBounded(data.substring(
								"card_num=".length()), 0, Integer.MAX_VALUE);
						CCPrefs.setRecord(mGameScene.mGameActivity, true);
						CCPrefs.setCardNum(mGameScene.mGameActivity, sCardNum);
					} else if (data.startsWith("level_passed0=")) {
						FortConquerActivity.sCurrentStage = (parseBounded(data
								.substring("level_passed0=".length()), 0, Integer.MAX_VALUE - 1) + 1);
						mGameScene.mGameActivity.mStageData.mStage = FortConquerActivity.sCurrentStage;
						CCPrefs.setLevelPassed(mGameScene.mGameActivity, 0,
								FortConquerActivity.sCurrentStage - 1);
					} else if (data.startsWith("pack_number=")) {
						mBagNum = parseBounded(data.substring(
								"pack_number=".length()), 3,
								Calculator.ECONOMY.UNLOCK_PACK.length + 3);
						CCPrefs.setSafeInt(mGameScene.mGameActivity, "pack_number",
								mBagNum);

					} else if (data.startsWith("total_coin=")) {
						sCoins.set( parseBounded(data.substring(
								"total_coin=".length()), 0, 9999999));
						CCPrefs.setSafeInt(AppContext.getActivity(), "total_coin", sCoins.get());

					} else if (data.startsWith("TOTAL_CRYSTAL=")) {
						sCrystals.set(parseBounded(data.substring(
								"TOTAL_CRYSTAL=".length()), 0, 99999));
						CCPrefs.setSafeInt(mGameScene.mGameActivity,
								"TOTAL_CRYSTAL", sCrystals.get());

					} else if (data.startsWith("Fort_LEVEL=")) {
						sFortLevel = parseBounded(data.substring(
								"Fort_LEVEL=".length()), 1, 999);
						CCPrefs.setSafeInt(mGameScene.mGameActivity, "Fort_LEVEL",
								sFortLevel);
					} else if (data.startsWith("MINERAL_LEVEL=")) {
						sMineralsLevel = parseBounded(data.substring(
								"MINERAL_LEVEL=".length()), 1, 60);
						CCPrefs.setSafeInt(mGameScene.mGameActivity,
								"MINERAL_LEVEL", sMineralsLevel);

					} else {
						// The prefix includes "=", so "card1=" does not match a "card10=" line.
						// Lines for indexes at or above sCardNum are ignored, and matches are
						// appended to sCards.
						for (int i = 0; i < sCardNum; i++) {
							String pre = "card" + i + "=";
							if (data.startsWith(pre)) {
								Card card = Card.str2card(data.substring(
										pre.length()).trim());
								sCards.add(card);
								CCPrefs.setCard(mGameScene.mGameActivity, i,
										card.toString());
							}
						}
					}
				}
			} catch (NumberFormatException e) {
				// A corrupt number fails the recovery; the lines before it stay applied.
				return false;
			}
			Log.i("recoverRecord", "succ");
			return true;
		}
		return false;
	}

	/**
	 * Trims, parses and clamps. Example: " 120 " with bounds 1..60 gives 60; text that is not a
	 * number throws NumberFormatException.
	 */
	private static int parseBounded(String value, int min, int max) {
		int v = Integer.parseInt(value.trim());
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * Clears the link on both cards so neither keeps pointing at the other.
	 */
	public Card removeChosenCard(int index) {
		Card card = mCardSelected.remove(index);
		if (card.getSelectedLink() != null) {
			card.getSelectedLink().setSelectedLink(null);
		}
		card.setSelectedLink(null);
		return card;
	}

	/**
	 * Prepares a stage: a new fort at the stored level, all cards unlinked, and per-stage counters
	 * and rewards zeroed. Chosen units get fresh copy lists, and their modifiers are created only
	 * if missing.
	 */
	public void reset() {
		sFort = new Fort(mGameScene, sFortLevel, true);

		sCardNum = sCards.size();

		for (int i = 0; i < sCardNum; i++) {
			Card card = (Card) sCards.get(i);
			card.setSelectedLink(null);
		}

		// Start resource is capped at 24 here, below setResource's cap.
		mResource = mStageData.mStage / 30 + 8;
		if (mResource > 24.0f) {
			mResource = 24.0f;
		}
		sKillNum = 0;
		nPay = 1;
		sLastStageCoins.set(0);
		sLastStageCrystals.set(0);

		for (int i = 0; i < 7; i++) {
			sLastStageReward[i] = 0;
		}
		
		int size = mCardSelected.size();
		for(int i=0;i<size;i++) {
			Unit unit = mCardSelected.get(i).getUnit();
			unit.resetCopylist();
			if(unit.mMoveByModifier == null) {
				unit.createModifiers();
			}
		}
	}

	/**
	 * The count is recomputed from the list before saving, so prefs match sCards.
	 */
	public  synchronized void saveCardRecord() {
		sCardNum = sCards.size();

		CCPrefs.setRecord(mGameScene.mGameActivity, true);
		CCPrefs.setCardNum(mGameScene.mGameActivity, sCardNum);
		for (int i = 0; i < sCardNum; i++) {
			CCPrefs.setCard(mGameScene.mGameActivity, i, ((Card) sCards.get(i))
					.toString());
		}

		
	}

	/**
	 * All six slots are always written, and empty ones get null, so old choices do not linger.
	 */
	public void saveChosenCard() {
		for (int i = 0; i < 6; i++) {
			if (mCardSelected == null || i >= mCardSelected.size()
					|| mCardSelected.get(i) == null) {
				CCPrefs.saveString(mGameScene.mGameActivity,
						"CHOSEN_PREFIX" + i, null);
			} else {
				CCPrefs.saveString(mGameScene.mGameActivity,
						"CHOSEN_PREFIX" + i, mCardSelected.get(i)
								.toString());
			}
		}

	}
	
	
	/**
	 * The flag is set first, so the next genCards reads this list instead of making a new one.
	 */
	public void saveGoodsList() {
		CCPrefs.setSafeInt(mGameScene.mGameActivity, "good_recoed", 1);
		for (int i = 0; i < sAllGoods.length; i++) {
			if (sAllGoods[i] == null) {
				CCPrefs.remove(mGameScene.mGameActivity, "good_" + i);
			} else {
				CCPrefs.saveGood(mGameScene.mGameActivity, i,
						sAllGoods[i].toString());
			}
		}
	}
	

	/**
	 * Clamps to 0..99999 before storing under the instance lock.
	 */
	public void setResource(float value) {
		if (value < 0) {
			value = 0;
		}
		if (value > 99999.0f) {
			value = 99999.0f;
		}
		synchronized (this) {
			mResource = value;
		}
	}

	/**
	 * Unlike setResource, the result is not clamped.
	 */
	public synchronized void updateResource(float delta) {
		this.mResource += delta;
	}

	public synchronized void upgradeBagNumber() {
		CCPrefs.setSafeInt(mGameScene.mGameActivity, "pack_number",
				getBagNumber() + 1);
	}

	/**
	 * The fort level is capped at 999, the same bound recovery uses.
	 */
	public void upgradeFort() {
		sFortLevel++;
		if (sFortLevel > 999) {
			sFortLevel = 999;
		}
		CCPrefs.setSafeInt(mGameScene.mGameActivity, "Fort_LEVEL", sFortLevel);
	}

	/**
	 * The increment is taken for the current level before the bump. At level 60 the level stays
	 * 60, and neither prefs nor the rate change. Example: level 59 becomes 60 and the rate goes up
	 * by 10.
	 */
	public synchronized void upgradeMineralsLevel() {

		int nextLvIncr = getNextLvIncrPerMin(sMineralsLevel);
		sMineralsLevel++;
		if (sMineralsLevel > 60) {
			sMineralsLevel = 60;
		} else {
			CCPrefs.setSafeInt(mGameScene.mGameActivity, "MINERAL_LEVEL",
					sMineralsLevel);
			sMineralsPerMin += nextLvIncr;
		}
	}

	/**
	 * The comparison mode is static on Card, so it is set before the list is sorted in place.
	 */
	public static void sortCards(List cards, int type) {
		Card.setCompareType(type);
		Collections.sort(cards);
	}

}
