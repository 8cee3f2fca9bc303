/*
 * Stores game progress, settings and currency in the app's default SharedPreferences through
 * static methods that all synchronize on the class and call ensureInit before touching the
 * preferences. Most values are plain keyed reads and writes that commit at once. Card and good
 * entries are DES-encrypted with a key derived from ANDROID_ID and stored as hex strings. "Safe"
 * ints are stored with an MD5 checksum under a companion key, and a value whose checksum does not
 * match is reset to its default. Daily login and pay flags compare today's GMT+8 date against the
 * value saved by the matching Set method.
 */
package com.melverio.fortconquer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.melverio.fortconquer.kits.DES;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class CCPrefs {

    private static final String SOUND_EFFECT_ENABLED = "sound_enabled";
    private static final String Login_Today = "LoginTD_enabled";
    private static final String Pay_Today = "PayTD_enabled";
    private static final String MUSIC_ENABLED = "music_enabled";
    public static final String CATAPULT_LEVEL = "CATAPULT_LEVEL";
    public static final String MINERAL_LEVEL = "MINERAL_LEVEL";
    public static final String FORT_LEVEL = "Fort_LEVEL";
    public static final String TOTAL_CRYSTAL = "TOTAL_CRYSTAL";
    public static final String PLAYER_EXP="player_exp";
    public static final String PLAYER_LEVEL="player_level";
    public static final String PLAYER_STAMINA="player_stamina";

    public static final String TOTAL_COIN = "total_coin";
    public static final String BOUGHT_COIN = "bought_coin";
    private static final String LEVEL_SCORE = "level_score_";
    private static final String LEVEL_PASSED = "level_passed";
    private static final String RECORD = "record";
    private static final String NEW_CHECKED = "NEW_CHECKED";
    private static final String ACHIEVEMENT_PREF = "achievements_";
    
    public static final String GOOD = "good_";
    private static final String CARD = "card";
    private static final String CARD_NUM = "card_num";
    public static final String PACK_NUM="pack_number";
    public static final String TIME_STAMP="time_stamp";
    public static final String PLAYER_NAME="player_name";


    public static final String GOOD_RECOED = "good_recoed";

    public static final String ARENA_WON = "arena_won";
    public static final String ARENA_LOST = "arena_lost";
    private static final String ARENA_RECORD = "arena_record";
    private static final int BEST_RECORD = 0;
    private static final boolean NO_RECORD = false;
    private static final int NO_PASSED_LEVEL = 0;
    public static final int NONE = 0;
    private static final int NO_CARD = 0;
    /**
     * Suffix for the companion key that holds a safe int's checksum, for example "total_coin_md5"
     * for TOTAL_COIN.
     */
    private static final String _MD5 = "_md5";
    /**
     * Value that getSafeInt(context, tag) gives TOTAL_COIN when the coin count is missing or fails
     * its checksum; other tags get DEFAULT_INT.
     */
    private static final int DEFAULT_COINS = 1000;
    private static final int DEFAULT_INT = 0;
    public static final String CHOSEN_PREFIX = "CHOSEN_PREFIX";
    /**
     * Set by the first ensureInit call and kept for the life of the process; every accessor reads
     * it only after ensureInit.
     */
    private static SharedPreferences _preferences;
    /**
     * Computed when the class first initializes. That calls AppContext.getAndroidId, so
     * AppContext.setActivity must have run before any use of CCPrefs, or class initialization
     * fails with an exception. The key is the 32-character lowercase MD5 hex of ANDROID_ID.
     */
    public static final String DES_KEY = CCPrefs.md5(AppContext.getAndroidId());

/////////////////////////////////////////////////////////////////////////////////时间获取///////////////////////////////////////////////////////
    
    public synchronized static boolean NeedLogin_Today(Context context) {
        ensureInit(context);
        // Day boundaries follow the GMT+8 calendar, not the device's zone. The day is kept as
        // year * 1000 + day of the year, so the same day of a later month or year is a new day.
        // The default 0 never equals a real day, so the first call returns true.
        Time t = new Time("GMT+8");
        t.setToNow();
        
        return t.year * 1000 + t.yearDay != _preferences.getInt(Login_Today, DEFAULT_INT);
    }
    
    public synchronized static boolean NeedPay_Today(Context context) {
        ensureInit(context);
        // Same GMT+8 day as NeedLogin_Today, but only the day of the month is compared, against the
        // Pay_Today key.
        Time t = new Time("GMT+8");
        t.setToNow();
        
        return t.monthDay != _preferences.getInt(Pay_Today, DEFAULT_INT);
    }
    
    public synchronized static void SetLogin_Today(Context context) {
        ensureInit(context);
        // Stores the current GMT+8 day for NeedLogin_Today to compare against.
        Time t = new Time("GMT+8");
        t.setToNow();
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putInt(Login_Today, t.year * 1000 + t.yearDay);
        editor.commit();
    }
    
    /**
     * Stores only the GMT+8 day of the month, which NeedPay_Today compares against.
     */
    public synchronized static void SetPay_Today(Context context) {
        ensureInit(context);
        Time t = new Time("GMT+8");
        t.setToNow();
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putInt(Pay_Today, t.monthDay);
        editor.commit();
    }

    /////////////////////////////////////////////////////////////////////////////////设置音乐音效///////////////////////////////////////////////////////
    public synchronized static void enableMusic(Context context, boolean enable) {
        ensureInit(context);
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putBoolean(MUSIC_ENABLED, enable);
        editor.commit();
    }

    public synchronized static void enableSound(Context context, boolean enable) {
        ensureInit(context);
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putBoolean(SOUND_EFFECT_ENABLED, enable);
        editor.commit();
    }

    /**
     * Private and unsynchronized, so it must only be called from the synchronized methods; all
     * current callers are. The Context is used only on the first call.
     */
    private static void ensureInit(Context context) {
        if (_preferences == null) {
            _preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
        }
    }

    public synchronized static boolean getArenaRecord(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(ARENA_RECORD, NO_RECORD);
    }

    /**
     * Reverses setCard: it turns the hex text back into bytes, DES-decrypts them with DES_KEY and
     * decodes them as UTF-8. It returns null when no card is stored at that index or decryption
     * yields null, and it falls back to the raw hex text if UTF-8 is unsupported.
     */
    public synchronized static String getCard(Context context, int index) {
        ensureInit(context);
        String s = _preferences.getString(CARD + index, null);
        String card = null;
        if (s != null) {
            byte[] ba = DES.hexStr2ByteArr(s);
            ba = DES.decrypt(ba, DES_KEY);
            try {
                if (null != ba)
                    card = new String(ba, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                card = s;
            }
        }
        return card;

    }

    public synchronized static int getCardNum(Context context) {
        ensureInit(context);
        return _preferences.getInt(CARD_NUM, NO_CARD);
    }

    /**
     * Reverses saveGood. Both this method and saveGood use the platform default charset, unlike
     * the UTF-8 card pair, so goods must be written and read only through this pair.
     */
    public synchronized static String getGood(Context context, int index) {
        ensureInit(context);
        String s = _preferences.getString(GOOD + index, null);
        String good = null;
        if (s != null) {
            byte[] ba = DES.hexStr2ByteArr(s);
            ba = DES.decrypt(ba, DES_KEY);
            if (null != ba)
                good = new String(ba);
        }
        return good;
    }

    /**
     * 
     * @param property
     *            {@link CCPrefs#CATAPULT_LEVEL}
     *            {@link CCPrefs#MINERAL_LEVEL}
     *            {@link CCPrefs#FORT_LEVEL}
     *            {@link CCPrefs#TOTAL_CRYSTAL}
     *            {@link CCPrefs#TOTAL_COIN}
     */
    public synchronized static int getInt(Context context, String property) {
    	ensureInit(context);
        return _preferences.getInt(property, DEFAULT_INT);
    }

    /**
     * 
     * @param property
     *            {@link CCPrefs#CATAPULT_LEVEL}
     *            {@link CCPrefs#MINERAL_LEVEL}
     *            {@link CCPrefs#FORT_LEVEL}
     *            {@link CCPrefs#TOTAL_CRYSTAL}
     *            {@link CCPrefs#TOTAL_COIN}
     */
    public synchronized static int getInt(Context context, String property, int defaultValue) {
        ensureInit(context);
        return _preferences.getInt(property, defaultValue);
    }

    /**
     * The key is the prefix joined with the id, for example stage 3 reads "level_passed3"; an
     * absent key gives 0.
     */
    public synchronized static int getLevelPassed(Context context, int stageId) {
        ensureInit(context);
        return _preferences.getInt(LEVEL_PASSED + stageId,
                CCPrefs.NO_PASSED_LEVEL);
    }

    /**
     * Keys look like "level_score_3"; an absent key gives 0.
     */
    public synchronized static int getLevelRecord(Context context, int stageId) {
        ensureInit(context);
        return _preferences.getInt(LEVEL_SCORE + stageId, BEST_RECORD);
    }

    public synchronized static long getLong(Context context, String property,
            long defaultValue) {
        ensureInit(context);
        return _preferences.getLong(property, defaultValue);
    }

    public synchronized static boolean getRecord(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(RECORD, NO_RECORD);
    }

    /**
     * Chooses the default by tag and then defers to the three-argument version, so a missing or
     * failed coin count becomes 1000 and any other tag becomes 0.
     */
    public synchronized static int getSafeInt(Context context, String tag) {
        if(tag.equals(TOTAL_COIN)) {
            return getSafeInt(context, tag, DEFAULT_COINS);
        }else
        return getSafeInt(context, tag, DEFAULT_INT);
    }

    /**
     * The checksum is the MD5 of getWifiMac's constant text followed by the decimal value. A tag
     * never written through setSafeInt has no checksum, so its first read stores and returns the
     * default; for example, a first read of TOTAL_COIN writes 1000 with its checksum. A key
     * written with saveInt has no checksum either, so it is also reset on read.
     */
    public synchronized static int getSafeInt(Context context, String tag,
            int defaultValue) {
        ensureInit(context);
        String wifiMac = getWifiMac(context);
        int ret = _preferences.getInt(tag, defaultValue);
        String md5 = CCPrefs.md5(wifiMac + ret);
        String md5_ret = _preferences.getString(tag + _MD5, null);
        if (md5.equals(md5_ret)) {
            return ret;
        } else {
            // stored value failed its checksum: reset it to the default
            setSafeInt(context, tag, defaultValue);
        }
        return defaultValue;
    }

    public synchronized static String getString(Context context, String property) {
        ensureInit(context);
        return _preferences.getString(property, null);
    }

    /**
     * Returns a fixed text, so safe-int checksums do not depend on any device property.
     */
    public synchronized static String getWifiMac(Context context) {
        return "InfiniteWar";
    }

    public synchronized static boolean hasNewChecked(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(NEW_CHECKED, false);
    }

    public synchronized static boolean isAchieved(Context context,
            int identifierId) {
        ensureInit(context);
        return _preferences.getBoolean(ACHIEVEMENT_PREF + identifierId, false);
    }

    public synchronized static boolean isMusicEnabled(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(MUSIC_ENABLED, true);
    }

    public synchronized static boolean isSoundEnabled(Context context) {
        ensureInit(context);
        return _preferences.getBoolean(SOUND_EFFECT_ENABLED, true);
    }

    /**
     * Hashes the UTF-8 bytes of the text and writes the 16-byte digest as 32 lowercase hex
     * characters, high nibble first; for example, a digest byte 0xAB becomes "ab". It returns null
     * if the digest cannot be computed.
     */
    public final static String md5(String string) {
        byte[] b = null;
        try {
            b = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            b = new byte[] {};
        }
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest mdTemp = MessageDigest
                    .getInstance("MD5");
            mdTemp.update(b);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            // The bound is 16 because an MD5 digest is always 16 bytes, which matches the size of
            // str.
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized static void remove(Context context, String key) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Stores the value under "good_" plus the index as hex text of its DES-encrypted
     * default-charset bytes; getGood reverses this.
     */
    public synchronized static void saveGood(Context context, int index,
            String value) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        byte[] ba = value.getBytes();
        ba = DES.encrypt(ba, DES_KEY);
        editor.putString(GOOD + index, DES.byteArr2HexStr(ba));
        editor.commit();
    }

    public synchronized static void saveInt(Context context, String property,
            int value) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(property, value);
        editor.commit();
    }

    public synchronized static void saveLong(Context context, String property,
            long value) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putLong(property, value);
        editor.commit();
    }

    public synchronized static void saveString(Context context,
            String property, String value) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putString(property, value);
        editor.commit();
    }

    public synchronized static void setAchieved(Context context,
            int identifierId) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(ACHIEVEMENT_PREF + identifierId, true);
        editor.commit();
    }

    public synchronized static void setArenaRecord(Context context,
            boolean record) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(ARENA_RECORD, record);
        editor.commit();
    }

    /**
     * If UTF-8 encoding fails, nothing is put but the empty edit is still committed, so any
     * previous card at that index is kept.
     */
    public synchronized static void setCard(Context context, int index,
            String card) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        byte[] s = null;
        try {
            s = card.getBytes("UTF-8");
            s = DES.encrypt(s, DES_KEY);
            editor.putString(CARD + index, DES.byteArr2HexStr(s));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public synchronized static void setCardNum(Context context, int num) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(CARD_NUM, num);
        editor.commit();
    }

    public synchronized static void setLevelPassed(Context context,
            int stageId, int level) {
        ensureInit(context);
        Editor edit = _preferences.edit();
        edit.putInt(LEVEL_PASSED + stageId, level);
        edit.commit();
    }

    public synchronized static void setLevelRecord(Context context,
            int stageId, int score) {
        ensureInit(context);
        Editor edit = _preferences.edit();
        edit.putInt(LEVEL_SCORE + stageId, score);
        edit.commit();
    }

    public synchronized static void setNewChecked(Context context,
            boolean checked) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(NEW_CHECKED, checked);
        editor.commit();
    }

    public synchronized static void setRecord(Context context, boolean record) {
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putBoolean(RECORD, record);
        editor.commit();
    }

    /**
     * The only writer that keeps a safe int readable: it stores the value and its checksum, built
     * exactly as getSafeInt rebuilds it, under tag and tag plus "_md5". The same editor commits
     * twice, once for each entry.
     */
    public synchronized static void setSafeInt(Context context, String tag,
            int value) {
        String wifiMd5 = getWifiMac(context);
        String md5 = CCPrefs.md5(wifiMd5 + value);
        ensureInit(context);
        Editor editor = _preferences.edit();
        editor.putInt(tag, value);
        editor.commit();
        editor.putString(tag + _MD5, md5);
        editor.commit();
    }

}
