/*
 * Runs a hook-and-rope grabbing game on top of the Director engine. A hook swings until a tap
 * launches it, grabs the first item clip it touches, and is pulled back, after which the item's
 * payout is rolled into the money counter. timerControl is called repeatedly and, on each call,
 * advances the swing, extension and retraction, the 60-second countdown, the bats, the explosions
 * and the money roll-up; it opens the level-end modal when time runs out. Scene callbacks such as
 * initLevel, initShop, initLevelResult, startLevel and nextLevel share state with it (money,
 * dst_money, curLevel, ropestate, gettype, levelGet) and use the engine's ints[0] as the current
 * level scene id. Savepoint unlocks, achievement flags and the sound setting are stored in
 * preferences.
 */
package com.quadetia.android.golden;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.quadetia.android.activegame.ActiveGame;
import com.quadetia.engine.android.Action;
import com.quadetia.engine.android.ActionManager;
import com.quadetia.engine.android.CallFunc;
import com.quadetia.engine.android.DelayTime;
import com.quadetia.engine.android.Director;
import com.quadetia.engine.android.DisplayObject;
import com.quadetia.engine.android.GameUtils;
import com.quadetia.engine.android.MovieClip;
import com.quadetia.engine.android.RepeatForever;
import com.quadetia.engine.android.Scene;
import com.quadetia.engine.android.Sequence;
import com.quadetia.engine.android.SoundManager;
import com.quadetia.engine.android.TranslateAction;
import com.quadetia.engine.android.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Main extends Director {
    /**
     * Item type codes 1 to 15 are read from byte 0 of a MovieClip's parameters, and each code
     * indexes award_moneys, back_speeds and levelGet. A code of 0 or below marks a clip the hook
     * ignores.
     */
    public static final int GOLD_SMALL = 1;
    public static final int GOLD_NORMAL = 2;
    public static final int GOLD_BIG = 3;
    public static final int GOLD_HUGE = 4;

    public static final int STONE_SMALL = 5;
    public static final int STONE_NORMAL = 6;
    public static final int STONE_BIG = 7;
    public static final int STONE_HUGE = 8;

    /**
     * initLevel collects ANI_MOVABLE clips into bats, and doBatAI moves them sideways each tick.
     * Grabbing one can also earn a DIAMOND bonus.
     */
    public static final int ANI_MOVABLE = 9;
    public static final int DIAMOND = 10;
    public static final int ANI_DIAMOND = 11;
    /**
     * A TNT clip explodes when grabbed: the clip is removed, nearby items that checkAttack reports
     * are removed on the next tick, and the hook returns showing no item.
     */
    public static final int TNT = 12;
    public static final int BONE = 13;
    public static final int HEAD_BONE = 14;
    /**
     * RANDOM_ITEM pays 60, or GameUtils.random(300, 1000) when hasShenQiShouTao is set.
     */
    public static final int RANDOM_ITEM = 15;

    /**
     * Resource list handed to setSoundIndex in onCreate.
     */
    public static final int[] soundIndexs = new int[] {
        R.raw.splash, R.raw.button, R.raw.fail, R.raw.getcoin, R.raw.level, R.raw.minimap, R.raw.shoot, R.raw.get, R.raw.explode };
    
    /**
     * The 24 levels are scenes 8 through 31: curLevel is ints[0] - 8, and nextLevel stops loading
     * level scenes once ints[0] reaches 32.
     */
    public static final int LEVEL_NUM = 24;
    public static final int MONEY_TARGET_INIT = 650;
    /**
     * onCreate fills this array, each target adding 545 plus the previous level index: 650, 1195
     * (650+545+0), 1741 (1195+545+1), and so on.
     */
    public static final int[] MONEY_TARGET = new int[LEVEL_NUM];

    /**
     * Base payout per item type, indexed by gettype; for example, GOLD_BIG pays 500, DIAMOND 800
     * and TNT 0.
     */
    public static final int[] award_moneys = new int[] {
        0, 50, 100, 500, 500, 
        10, 30, 45, 45, 15,
        800, 1000, 0, 15, 30, 60
    };

    /**
     * Retraction speed per item type, as rope length removed per tick. Huge gold (2) comes back
     * slowly and small gold (6) quickly, and hasJinMiChiLong doubles these values.
     */
    public static final int[] back_speeds = new int[] {
        6, 6, 4, 2, 2,
        6, 4, 2, 2, 6,
        4, 6, 6, 6, 6, 6, 6
    };

    /**
     * Swing limits in degrees; rotate moves between them by ROT_DUR per tick while ropestate is 0.
     */
    private static final int ROT_MAX = 80;
    private static final int ROT_MIN = -80;
    
    private static final int ROPE_INIT_LEN = 40;
    /**
     * (int)(460 * sin 80°) = (int)453.01 = 453, plus 60, gives a maximum rope length of 513.
     */
    private static final int ROPE_MAX_LEN = (int)(460 * Math.sin(Math.toRadians(80))) + 60;

    /**
     * At 3 degrees per tick, a sweep from -80 to 80 takes 54 ticks, with the last step clamped
     * from 82 down to 80.
     */
    private static final int ROT_DUR = 3;

    /**
     * Retraction speed used when the rope comes back empty from full length, after a TNT hit, or
     * after an explosion charge.
     */
    private static final int backSpeed = 15;
    /**
     * Starting at 40, the rope passes 513 on the 40th tick (40 + 40*12 = 520) and turns back.
     */
    private static final int goSpeed = 12;
    
    /**
     * Stream id of the explosion clip used both by the explosion charge and by TNT.
     */
    private static final int SPRITE_EXPLODE = 54;

    /**
     * Pixels a bat moves per call of doBatAI.
     */
    public static final int SPEED_BAT = 5;

    /**
     * Fourteen achievement flags: onCreate loads them from chengjiu_<i>, checkChengJiu sets them,
     * and saveLockRecords writes them back.
     */
    public static boolean[] chengjiu = null;

    /**
     * Eight possible shop stocks of three distinct item ids each, using the ids 0 to 4 that
     * useItem handles.
     */
    private static final byte[][] shopItemIdList = new byte[][] {
        { 0, 2, 3 },
        { 1, 2, 3 },
        { 1, 2, 4 },
        { 2, 3, 4 },
        { 0, 1, 2 },
        { 0, 1, 3 },
        { 0, 1, 4 },
        { 0, 2, 4 }
    };
    
    /**
     * Item effects for the current shop visit. useItem sets them, initShop clears them, and
     * timerControl applies them to payouts and retraction speed.
     */
    private boolean hasKuanShiTuiJian = false;
    private boolean hasShenQiShouTao = false;
    private boolean hasJinMiChiLong = false;
    private boolean hasKaChi = false;

    /**
     * money is the amount shown on screen; dst_money is the amount it climbs towards by step_money
     * per tick; retry restores money to lastMoney.
     */
    public int curLevel = 0;
    public int money = 0;
    public int lastMoney = 0;
    public int dst_money = 0;
    public int step_money = 0;
    public int levelmoney = 0;
    /**
     * Explosion charges: initGame resets them to 2, shop item 3 adds one, and useZhaYao spends
     * one.
     */
    public int explodeNum = 2;
    
    /**
     * Six savepoint flags. onCreate sets index 0 to true and reads the rest from spl_<i>;
     * saveLevelStatus only ever sets them to true.
     */
    public boolean[] savepointLocks = null;
    
    /**
     * Handler created in onCreate; the help, about and back-to-menu dialogs are posted through it.
     */
    private Handler mainLoop = null;

    private ActiveGame _activeGame = null;

    private List<MovieClip> bats = new ArrayList<MovieClip>();
    private boolean levelcleared = false;
    
    /**
     * lastSeconds is the wall-clock time of the previous counted tick, or -1 before the first one.
     * seconds is the remaining level time in milliseconds.
     */
    private long lastSeconds = -1;
    private long seconds = 0;
    private int gamescore = 0;

    /**
     * rotate is in degrees, and dir is true while the hook swings towards ROT_MAX.
     */
    private int rotate = ROT_MIN;
    private int ropeLen = ROPE_INIT_LEN;
    private boolean dir = true;
    // 0: swinging, 1: extending, 3: retracting
    private int ropestate = 0;
    /**
     * Rope length added or removed per tick during the current extension or retraction.
     */
    private int speed = goSpeed;
    private MovieClip workerSprite = null;
    
    /**
     * Items caught this level, indexed by item type; the 16 slots cover codes 0 to 15.
     */
    private int[] levelGet = { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };

    /**
     * Parallel lists for the three shop slots, both filled by initShop.
     */
    private List<Byte> shopItemId = new ArrayList<Byte>(3);
    private List<Integer> shopItemPrice = new ArrayList<Integer>(3);
    
    /**
     * gettype is the type on the hook, or -1 when the hook is empty. last_gettype holds the
     * previous finished pull and feeds the streak counters.
     */
    public int gettype = -1;
    public int last_gettype = -1;
    
    /**
     * needRemoved holds the clip hit in the current tick. exploededNode holds clips caught in a
     * TNT blast, which are removed at the start of the next tick.
     */
    List<DisplayObject> needRemoved = new ArrayList<DisplayObject>();
    List<DisplayObject> exploededNode = new ArrayList<DisplayObject>();
    
    /**
     * Payout of the last finished pull, shown by showRemainMoney.
     */
    private int awardmoney = 0;
    
    /**
     * Start index of the five-slot achievement view; onFling sets it and flingEffort clamps it.
     */
    public int dst_fling = 0;
    
    /**
     * Level scene built by loadScene and pushed by showScene.
     */
    private Scene lastScene = null;
    /**
     * Set by useZhaYao and consumed on the next timerControl tick.
     */
    private boolean explodeCurrentGet = false;
    
    /**
     * showChenjiuStart is the time the achievement dialog opened. The counters below feed
     * checkChengJiu; neither initGame nor initLevel resets them, so they accumulate for the life
     * of this object.
     */
    private long showChenjiuStart = 0;
    private int lianxuJinKuan = 0;
    private int lianxuWupin = 0;
    private int zhuaQuShiTou = 0;
    private int zhuaQuGuTou = 0;
    private int zhuaQuShengWu = 0;
    private int zhuaQuZuanShi = 0;
    private int shiYongZhaDan = 0;
    private int zhuaQuDaJinKuan = 0;
    private int shanChanHuaFei = 0;
    private int lianXuShiWu = 0;
    private int chuFaHuoYao = 0;
    /**
     * Id of the achievement being shown, or -1 when none is shown; while it is set, checkChengJiu
     * does nothing.
     */
    private int curChengjiu = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // ActiveGame gets a Handler and this activity; it is used later for sound settings, status
        // saving, activity results and exit.
        _activeGame = new ActiveGame(1L, 1, new Handler(), "YOUR_APP_KEY", this);
        
        mainLoop = new Handler();
        
        HashMap<Integer,Integer> backedMap = new HashMap<Integer,Integer>();
        backedMap.put(0, -1);
        backedMap.put(1, 0);
        backedMap.put(2, 0);
        backedMap.put(3, 0);
        backedMap.put(5, 0);
        int i;
        for (i=7; i<31; i++) {
            backedMap.put(i, -9);
        }
        backedMap.put(32, 0);
        
        Main.fps = 20;
        this.stageViewCompatible = true;
        super.setBackedMap(backedMap);
        super.setSoundIndex(soundIndexs);
        super.onCreate(savedInstanceState);
        super.setBackPromptEnabled(true);
        
        // The static targets are recomputed from MONEY_TARGET_INIT on every onCreate, so they do
        // not drift.
        MONEY_TARGET[0] = MONEY_TARGET_INIT;
        for (i=1; i<LEVEL_NUM; i++) {
            MONEY_TARGET[i] = MONEY_TARGET[i-1] + 545 + i - 1;
        }
        
        this.setBackPromptEnabled(false);
        super.enableHighscoreFeature(5);
        
        // Savepoint 0 is unlocked from the start; the others unlock only when their stored value
        // is 1.
        savepointLocks = new boolean[6];
        for (i=0; i<6; i++) {
            if (i < 1) {
                savepointLocks[i] = true;
            } else {
                savepointLocks[i] = Main.prefs_getInt("spl_"+i, 0) == 1;
            }
        }
        
        chengjiu = new boolean[14];
        for (i=0; i<chengjiu.length; i++) {
            chengjiu[i] = Main.prefs_getInt("chengjiu_"+i, 0) == 1;
        }
        
        // A stored value of 0 turns sound off; any other value leaves SoundManager.soundOn
        // unchanged.
        int soundStatus = prefs_getInt("soundstatus");
        if (soundStatus == 0) {
            SoundManager.soundOn = false;
        }
        
    }
    
    /**
     * Writes savepointLocks and chengjiu as 1/0 ints under spl_<i> and chengjiu_<i>, the same keys
     * onCreate reads back.
     */
    public void saveLockRecords() {
        int len = savepointLocks.length;
        int i;
        for (i=0; i<len; i++) {
            Director.prefs_putInt("spl_"+i, savepointLocks[i] ? 1 : 0);
        }
        
        len = chengjiu.length;
        for (i=0; i<len; i++) {
            Director.prefs_putInt("chengjiu_"+i, chengjiu[i] ? 1 : 0);
        }
    }

    /**
     * Submits the score only when it is positive and scene 0 is not running.
     */
    public void uploadscore() {
        if (gamescore > 0 && runningScene.sceneId != 0) {
            super.submitHighscore(gamescore);
        }
    }
    
    /**
     * Fills five score rows from highscores, with row i using tags (i+1)*10 to (i+1)*10+9; for
     * example, the third score goes to tags 30 to 39. Five rows match enableHighscoreFeature(5).
     */
    public void inithighscorepanel() {

        int i;
        int score;
        for (i=0; i<5; i++) {
            score = highscores.get(i);
            GameUtils.setTagNumber(runningScene, score, (i+1)*10, (i+1)*10+9, true);
        }
        
    }
    
    /**
     * Prepares a freshly loaded level scene. It clears levelGet, starts a 60 000 ms countdown with
     * lastSeconds at -1, shows the target, money and level number, and rebuilds bats from the
     * scene's ANI_MOVABLE clips.
     */
    public void initLevel() {

        int i;

        for (i=0; i<levelGet.length; i++) {
            levelGet[i] = 0;
        }

        ropeLen = ROPE_INIT_LEN;

        seconds = 60*1000;
        lastSeconds = -1;

        gettype = -1;

        levelcleared = false;

        curChengjiu = -1;

        GameUtils.setTagNumber(runningScene(), MONEY_TARGET[curLevel], 10, 15, true);
        GameUtils.setTagNumber(runningScene(), money, 20, 25, true);
        GameUtils.setTagNumber(runningScene(), curLevel+1, 50, 51, true);
        updateZhaYaoPanel();

        // bats is rebuilt here because it would otherwise still hold the previous scene's clips.
        bats.clear();
        MovieClip o;
        List<DisplayObject> list = runningScene.getChildren();
        for (DisplayObject node : list) {
            if (node instanceof MovieClip) {
                o = (MovieClip) node;
                if (o.getParameters() != null
                        && o.getParameters().length > 0) {
                    byte type = o.getParameters()[0];
                    if (type == ANI_MOVABLE) {
                        bats.add(o);
                    }
                }
            }
        }
        
        // Tag 100 is the rope clip; clipping it to ropeLen draws the rope at its starting length.
        MovieClip sprite = (MovieClip) runningScene.getTaggedObject(100);
        sprite.setClip(0, 0, 0, ropeLen);

    }

    /**
     * With charges left, tag 42 shows frame sequence 1 and accepts taps, and tags 40 and 41 show
     * the count. At 0, the flag is disabled and both digits are hidden.
     */
    private void updateZhaYaoPanel() {
        MovieClip explodeFlag = (MovieClip) runningScene().getTaggedObject(42);
        if (explodeNum > 0) {
            explodeFlag.setFrameSequence(1);
            explodeFlag.setActive(true);
            GameUtils.setTagNumber(runningScene(), explodeNum, 40, 41, true);
        } else {
            explodeFlag.setFrameSequence(0);
            explodeFlag.setActive(false);
            runningScene().getTaggedObject(40).setVisible(false);
            runningScene().getTaggedObject(41).setVisible(false);
        }
    }

    /**
     * Savepoint buttons are tags 10 to 15: unlocked ones use frame sequence 0 and accept taps,
     * locked ones use 2 and do not. A new run then starts with zero money and two charges.
     */
    public void initGame() {

        int i;
        MovieClip sprite;
        for (i=0; i<savepointLocks.length; i++) {
            sprite = (MovieClip) runningScene.getTaggedObject(i+10);
            if (savepointLocks[i]) {
                sprite.setActive(true);
                sprite.setFrameSequence(0);
            } else {
                sprite.setActive(false);
                sprite.setFrameSequence(2);
            }
        }
        
        gamescore = 0;
        dst_money = 0;
        money = 0;
        explodeNum = 2;
        
    }

    /**
     * Launches the hook only while it is swinging; taps during extension or retraction are
     * ignored.
     */
    public void backClicked() {
        if (ropestate == 0) {
            playSound(6,false);
            ropestate = 1;
            speed = goSpeed;
        }
    }
    
    public void initShop() {
        hasKuanShiTuiJian = false;
        hasShenQiShouTao = false;
        hasJinMiChiLong = false;
        hasKaChi = false;
        
        // r picks one of the eight rows, so the three offered items differ within a visit.
        int r = GameUtils.random(0, shopItemIdList.length-1);

        shopItemId.clear();
        shopItemPrice.clear();
        for (int i=0; i<3; i++) {
            shopItemId.add(shopItemIdList[r][i]);
            // Each slot gets its own price from GameUtils.random(100, 999).
            shopItemPrice.add(GameUtils.random(100, 999));
        }
        
        // Prices go to tags 40 to 42, 50 to 52 and 60 to 62, and icons to tags 30 to 32. The
        // description clip at tag 70 starts on the first item.
        GameUtils.setTagNumber(runningScene, shopItemPrice.get(0), 40,42, true);
        GameUtils.setTagNumber(runningScene, shopItemPrice.get(1), 50,52, true);
        GameUtils.setTagNumber(runningScene, shopItemPrice.get(2), 60,62, true);

        ((MovieClip)runningScene.getTaggedObject(30)).setFrameSequence(shopItemId.get(0));
        ((MovieClip)runningScene.getTaggedObject(31)).setFrameSequence(shopItemId.get(1));
        ((MovieClip)runningScene.getTaggedObject(32)).setFrameSequence(shopItemId.get(2));
        ((MovieClip)runningScene.getTaggedObject(70)).setFrame(shopItemId.get(0));
        GameUtils.setTagNumber(runningScene, money, 10, 15, true);

    }
    
    /**
     * Icon tags 30 to 32 map to slots 0 to 2 by subtracting 30, and the item id in that slot picks
     * the description frame.
     */
    public void showItemDesc() {
        DisplayObject o = runningScene.getScriptObject();
        int tag = o.getTag();
        MovieClip descSprite = ((MovieClip)runningScene.getTaggedObject(70));
        System.out.println("set action === "+shopItemId.get(tag-30));
        descSprite.setFrame(shopItemId.get(tag-30));

    }
    
    /**
     * Ids 0 to 4 map to the effects applied in timerControl: faster retraction, doubled diamonds,
     * random-item payout, one more charge, and tripled stones.
     */
    private void useItem(byte itemid) {
        switch (itemid) {
        case 0:
            this.hasJinMiChiLong = true;
            break;
        case 1:
            this.hasKaChi = true;
            break;
        case 2:
            this.hasShenQiShouTao = true;
            break;
        case 3:
            this.explodeNum++;
            break;
        case 4:
            this.hasKuanShiTuiJian = true;
            break;
        }
    }

    /**
     * Returns false with no change when money is short. Otherwise it applies the item and lowers
     * money, dst_money and lastMoney together, so neither the roll-up nor retry brings the spent
     * amount back; for example, 900 money with a price of 350 leaves 550.
     */
    private boolean buyItem(int id) {
        int ranprice = shopItemPrice.get(id);
        if ( money < ranprice) {
            return false;
        } else {
            useItem(shopItemId.get(id));
            money -= ranprice;
            dst_money = money;
            lastMoney = money;
            // Total spent in the shop; achievement 10 unlocks at 10000.
            shanChanHuaFei += ranprice;
            GameUtils.setTagNumber(runningScene, money, 10, 15, true);
            return true;
        }
    }

    /**
     * After a purchase, slot 0's icon (30), tag 20 and its price digits (40 to 42) are removed
     * from the shop view.
     */
    public void buy0() {
        if ( buyItem(0) ) {
            ((MovieClip)runningScene.getTaggedObject(30)).remove();
            ((MovieClip)runningScene.getTaggedObject(20)).remove();
            ((MovieClip)runningScene.getTaggedObject(40)).remove();
            ((MovieClip)runningScene.getTaggedObject(41)).remove();
            ((MovieClip)runningScene.getTaggedObject(42)).remove();
        }
    }
    
    /**
     * Same as buy0 for slot 1, with icon 31, tag 21 and price digits 50 to 52.
     */
    public void buy1() {
        if ( buyItem(1) ) {
            ((MovieClip)runningScene.getTaggedObject(31)).remove();
            ((MovieClip)runningScene.getTaggedObject(21)).remove();
            ((MovieClip)runningScene.getTaggedObject(50)).remove();
            ((MovieClip)runningScene.getTaggedObject(51)).remove();
            ((MovieClip)runningScene.getTaggedObject(52)).remove();
        }
    }
    
    /**
     * Same as buy0 for slot 2, with icon 32, tag 22 and price digits 60 to 62.
     */
    public void buy2() {
        if ( buyItem(2) ) {
            ((MovieClip)runningScene.getTaggedObject(32)).remove();
            ((MovieClip)runningScene.getTaggedObject(22)).remove();
            ((MovieClip)runningScene.getTaggedObject(60)).remove();
            ((MovieClip)runningScene.getTaggedObject(61)).remove();
            ((MovieClip)runningScene.getTaggedObject(62)).remove();
        }
    }
    
    /**
     * Runs on the level-end modal. The level succeeds when money reaches MONEY_TARGET[curLevel],
     * and success also stores money in lastMoney as the retry point.
     */
    public void initLevelResult() {
        Scene scene = runningScene.getModalScene();
        
        DisplayObject failbutton = scene.getTaggedObject(1);
        DisplayObject successbutton = scene.getTaggedObject(2);

        if (money >= MONEY_TARGET[curLevel]) {
            failbutton.setVisible(false);
            failbutton.setActive(false);
            successbutton.setVisible(true);
            successbutton.setActive(true);
            lastMoney = money;
        } else {
            failbutton.setVisible(true);
            failbutton.setActive(true);
            successbutton.setVisible(false);
            successbutton.setActive(false);
        }
        
        // Lists big and huge gold at 500 each, normal gold at 100, small gold at 50 and diamonds
        // at 800, and adds their total to gamescore; for example, 2 big gold and 1 diamond add
        // 1800.
        GameUtils.setTagNumber(scene, levelGet[3]+levelGet[4], 60, 60, true);
        GameUtils.setTagNumber(scene, (levelGet[3]+levelGet[4])*500, 20, 23, true);
        
        GameUtils.setTagNumber(scene, levelGet[2], 80, 80, true);
        GameUtils.setTagNumber(scene, levelGet[2]*100, 40, 43, true);
        
        GameUtils.setTagNumber(scene, levelGet[1], 70, 70, true);
        GameUtils.setTagNumber(scene, levelGet[1]*50, 30, 33, true);
        
        GameUtils.setTagNumber(scene, levelGet[10], 90, 90, true);
        GameUtils.setTagNumber(scene, levelGet[10]*800, 50, 53, true);
        
        gamescore += (levelGet[3]+levelGet[4])*500 + levelGet[2]*100 + levelGet[1]*50 + levelGet[10]*800;
        
        GameUtils.setTagNumber(scene, money, 100, 107, true);
        
        saveLevelStatus();

    }

    /**
     * Recomputes curLevel from ints[0] and unlocks savepoints 0 through curLevel / 4, capped at 5;
     * for example, curLevel 13 unlocks savepoints 0 to 3, and below 4 nothing new is unlocked.
     */
    public void saveLevelStatus() {
        curLevel = ints[0] - 8;
        if (curLevel >= 4) {
            savepointLocks[0] = true;
            savepointLocks[1] = true;
        }
        if (curLevel >= 8) {
            savepointLocks[0] = true;
            savepointLocks[1] = true;
            savepointLocks[2] = true;
        }
        if (curLevel >= 12) {
            savepointLocks[0] = true;
            savepointLocks[1] = true;
            savepointLocks[2] = true;
            savepointLocks[3] = true;
        }
        if (curLevel >= 16) {
            savepointLocks[0] = true;
            savepointLocks[1] = true;
            savepointLocks[2] = true;
            savepointLocks[3] = true;
            savepointLocks[4] = true;
        }
        if (curLevel >= 20) {
            savepointLocks[0] = true;
            savepointLocks[1] = true;
            savepointLocks[2] = true;
            savepointLocks[3] = true;
            savepointLocks[4] = true;
            savepointLocks[5] = true;
        }
        saveLockRecords();
    }

    /**
     * Restores the money held at the last passed level or purchase. bats is emptied so doBatAI
     * does not run on clips from the scene being left.
     */
    public void retry() {
        bats.clear();
        
        money = lastMoney;
        dst_money = money;
        runningScene().setActive(false);
        replaceScene(getSceneFromStream(6));
    }

    /**
     * ints[0] is the level scene id, so incrementing it selects the next level. After scene 31
     * (the 24th level), scene 3 is pushed instead of scene 5.
     */
    public void nextLevel() {
        bats.clear();
        
        ints[0]++;
        
        runningScene().setActive(false);
        if (ints[0] < 32) {
            replaceScene(getSceneFromStream(5));
        } else {
            pushScene(getSceneFromStream(3));
        }
    }
    
    /**
     * Tags 70 to 73 show the last payout only while the roll-up is still running, that is, while
     * dst_money is above money.
     */
    private void showRemainMoney() {
        boolean show = (dst_money - money) > 0;
        
        GameUtils.setTagNumber(runningScene, awardmoney, 70, 73, true);
        
        for (int i=70; i<74; i++) {
            runningScene.getTaggedObject(i).setVisible(show);
        }
        
    }

    public void timerControl() {
        if (!levelcleared && !mypaused) {
            
            // -1 means no tick has been timed since initLevel, so the first elapsed span is zero.
            if (lastSeconds == -1) {
                lastSeconds = System.currentTimeMillis();
            }
            // Elapsed wall time is subtracted, so the countdown follows real time even when ticks
            // are uneven; ticks 50 ms apart lower seconds by 50 each.
            seconds -= (System.currentTimeMillis() - lastSeconds);
            // When time is up, all actions stop, the roll-up finishes at once so the result scene
            // sees the full amount, and levelcleared stops further ticks from reaching this code.
            if (seconds < 0) {
                levelcleared = true;
                seconds = 0;
                ActionManager.sharedManager().removeAllActions();
                money = dst_money;
                Scene scene = getSceneFromStream(7);
                runningScene.addSceneAsModalDialog(scene);
            } else {
                // The achievement dialog stays open for 3000 ms; clearing curChengjiu lets
                // checkChengJiu award again.
                if (curChengjiu != -1 && (System.currentTimeMillis()-showChenjiuStart > 3000)) {
                    runningScene.removeDialog();
                    curChengjiu = -1;
                }
                
                // Money climbs by step_money per tick and is clamped at dst_money; for example,
                // going from 1000 to 1500 with a step of 25 takes 20 ticks.
                if (dst_money > money) {
                    money += step_money;
                    if (money > dst_money) {
                        money = dst_money;
                    }
                    GameUtils.setTagNumber(runningScene, money, 20, 25, true);
                    showRemainMoney();
                }

                // Clips caught by the previous tick's TNT blast are removed here, one tick after
                // they were found.
                for (DisplayObject n : exploededNode) {
                    n.remove();
                }
                exploededNode.clear();

                MovieClip sprite = (MovieClip) runningScene.getTaggedObject(100);
                MovieClip sprite1 = (MovieClip) runningScene.getTaggedObject(101);
                // This local workerSprite (tag 60) shadows the field. Tag 100 is the rope and tag
                // 101 is the hook.
                MovieClip workerSprite = (MovieClip) runningScene.getTaggedObject(60);

                // Set by useZhaYao. It destroys whatever the hook holds, takes it off the level's
                // count, pulls back at backSpeed and clears gettype, so nothing is awarded for it.
                // A charge is spent even when the hook is empty.
                if (explodeCurrentGet) {
                    // The blast is drawn at the hook's position and removes itself once its
                    // animation ends.
                    MovieClip explode = getMovieClipFromStream(SPRITE_EXPLODE);
                    explode.setRemoveWhenFinished(true);
                    explode.setPosition(sprite1.x, sprite1.y);
                    runningScene.getMainLayer().addChild(explode);
                    explode.startAnimation(0, 1);

                    ropestate = 3;
                    workerSprite.startAnimation(1,0);
                    speed = backSpeed;
                    sprite1.setFrameSequence(0);
                    if (gettype > 0) {
                        levelGet[gettype]--;
                    }
                    gettype = -1;
                    explodeCurrentGet = false;
                }

                // Swinging: rotate moves by ROT_DUR and reverses at ±80.
                if (ropestate == 0) {
                    if (dir) {
                        rotate += ROT_DUR;
                    } else {
                        rotate -= ROT_DUR;
                    }
                    if (rotate > ROT_MAX) {
                        rotate = ROT_MAX;
                        dir = false;
                    }
                    if (rotate < ROT_MIN) {
                        rotate = ROT_MIN;
                        dir = true;
                    }

                } else {
                    if (ropestate == 1) {
                        boolean getstone = false;
                        needRemoved.clear();
                        List<DisplayObject> list = runningScene.getChildren();
                        for (DisplayObject node : list) {
                            if (node instanceof MovieClip) {
                                MovieClip o = (MovieClip) node;
                                if (o.getParameters() != null
                                        && o.getParameters().length > 0) {
                                    byte type = o.getParameters()[0];
                                    // Only clips with a positive type can be grabbed. The break
                                    // stops at the first hit, so needRemoved never holds more than
                                    // one clip.
                                    if (type > 0) {
                                        if (sprite1.isCollidingWith(o, true, true)) {
                                            playSound(7, false);
                                            getstone = true;
                                            needRemoved.add(node);

                                            sprite1.setFrameSequence(type);
                                            ropestate = 3;
                                            workerSprite.startAnimation(1,0);
                                            // For example, GOLD_HUGE's 2 becomes 4 with
                                            // hasJinMiChiLong.
                                            speed = back_speeds[type];
                                            if (hasJinMiChiLong) {
                                                speed *= 2;
                                            }
                                            gettype = type;
                                            
                                            // The catch is counted as soon as it is grabbed; an
                                            // explosion charge later subtracts it again.
                                            levelGet[gettype]++;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        for (DisplayObject n : needRemoved) {
                            // TNT is not carried back: the hook shows frame 0 and retracts at
                            // backSpeed. gettype stays TNT, which pays award_moneys[TNT] = 0 on
                            // return.
                            if (gettype == TNT) {
                                chuFaHuoYao++;
                                MovieClip explode = getMovieClipFromStream(SPRITE_EXPLODE);
                                explode.setRemoveWhenFinished(true);
                                explode.setPosition(n.x, n.y);
                                runningScene.getMainLayer().addChild(explode);
                                explode.startAnimation(0, 1);
                                
                                sprite1.setFrameSequence(0);
                                speed = backSpeed;
                                // Clearing getstone makes the extend step below add speed once
                                // more this tick, even though ropestate is already 3.
                                getstone = false;
                                
                                exploededNode.clear();
                                MovieClip explodeSprite = (MovieClip) n;
                                // Every other grabbable clip that checkAttack reports for the TNT
                                // clip is queued in exploededNode; the TNT clip itself is
                                // excluded.
                                for (DisplayObject node : list) {
                                    if (node instanceof MovieClip) {
                                        if (!node.equals(explodeSprite)) {
                                            MovieClip o = (MovieClip) node;
                                            if (o.getParameters() != null
                                                    && o.getParameters().length > 0) {
                                                byte type = o.getParameters()[0];
                                                if (type > 0) {
                                                    if (explodeSprite.checkAttack(o)) {
                                                        exploededNode.add(o);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                
                            }
                            n.remove();
                            // A grabbed bat leaves bats so doBatAI stops moving it.
                            if (gettype == ANI_MOVABLE) {
                                bats.remove(n);
                            }
                        }

                        // With no hit this tick, the rope extends; once past ROPE_MAX_LEN it turns
                        // back empty at backSpeed.
                        if (!getstone) {
                            ropeLen += speed;
                            if (ropeLen > ROPE_MAX_LEN) {
                                ropestate = 3;
                                speed = backSpeed;
                                workerSprite.startAnimation(1,0);
                            }
                        }

                    } else if (ropestate == 3) {
                        // Retracting: ropeLen shrinks by the speed chosen when the pull turned
                        // back.
                        ropeLen -= speed;
                        // Reaching ROPE_INIT_LEN ends the pull, and all statistics and awards
                        // are settled only in this branch.
                        if (ropeLen <= ROPE_INIT_LEN) {

                            // The chained ifs are independent, and each matching type bumps its
                            // own counter.
                            if (gettype >= STONE_SMALL && gettype <= STONE_HUGE) {
                                zhuaQuShiTou++;
                            } if (gettype == BONE || gettype == HEAD_BONE) {
                                zhuaQuGuTou++;
                            } 
                            if (gettype == ANI_MOVABLE) {
                                zhuaQuShengWu++;
                            } if (gettype == DIAMOND) {
                                zhuaQuZuanShi++;
                            }
                            if (gettype >= GOLD_SMALL && gettype <= GOLD_HUGE) {
                                // A run of six gold pulls after a non-gold pull sets lianxuJinKuan
                                // to 0, 1, 2, 3, 4, 5, so achievement 0 needs six golds in a row.
                                zhuaQuDaJinKuan++;
                                // last_gettype is the previous pull's item, or -1 when that
                                // pull came back empty.
                                if (last_gettype >= GOLD_SMALL && last_gettype <= GOLD_HUGE) {
                                    lianxuJinKuan++;
                                } else {
                                    lianxuJinKuan = 0;
                                }
                            }
                            // lianXuShiWu counts consecutive empty pulls and lianxuWupin counts
                            // consecutive non-empty ones; each resets when a pull of the other
                            // kind follows.
                            if (last_gettype == -1 && gettype == -1) {
                                lianXuShiWu++;
                            } else {
                                lianXuShiWu = 0;
                            }
                            if (last_gettype != -1 && gettype != -1) {
                                lianxuWupin++;
                            } else {
                                lianxuWupin = 0;
                            }
                            
                            // checkChengJiu runs before last_gettype is updated and reads only the
                            // counters and curLevel.
                            checkChengJiu();

                            if (gettype > 0) {
                                // For example, STONE_BIG's 45 becomes 135 with hasKuanShiTuiJian,
                                // DIAMOND's 800 becomes 1600 with hasKaChi, and ANI_MOVABLE's 15
                                // becomes 815 when the bonus applies.
                                awardmoney = award_moneys[gettype];
                                if (hasKuanShiTuiJian && (gettype >= STONE_SMALL && gettype <= STONE_HUGE)) {
                                    awardmoney *= 3;
                                }
                                if ( hasKaChi && gettype == DIAMOND) {
                                    awardmoney *= 2;
                                }
                                if ( hasShenQiShouTao && gettype == RANDOM_ITEM) {
                                    awardmoney = GameUtils.random(300, 1000);
                                }
                                if (gettype == ANI_MOVABLE) {
                                    if (GameUtils.random(0, 100) < 30) {
                                        awardmoney += award_moneys[DIAMOND];
                                        levelGet[DIAMOND]++;
                                    }
                                }
                                dst_money += awardmoney;
                                    // Spreads the payout over about 20 ticks: 500 rolls up at 25
                                    // per tick, and 815 at 40 per tick with the last step clamped.
                                    // Payouts below 20 move 1 per tick.
                                    if (awardmoney < 20) {
                                        step_money = 1;
                                    } else {
                                        step_money = awardmoney / 20;
                                    }
                                
                                last_gettype = gettype;
                                gettype = -1;
                            } else {
                                // An empty pull, including one emptied by an explosion charge,
                                // records -1 for the streak counters.
                                last_gettype = -1;
                            }
                            // Returns to swinging from the same rotate, with the hook empty.
                            ropeLen = ROPE_INIT_LEN;
                            sprite1.setFrameSequence(0);
                            workerSprite.startAnimation(0, 0);
                            ropestate = 0;
                        }
                    }
                }

                // The rope and hook follow rotate on every tick, including during extension and
                // retraction.
                sprite.setRotation(rotate);
                sprite.setClip(0, 0, 0, ropeLen);

                sprite1.setRotation(rotate);
                double angle = Math.toRadians(rotate);
                double s = Math.sin(angle);
                double c = Math.cos(angle);

                // Places the hook at the rope end, (ropeLen - 5) along the rope direction; for
                // example, with rotate 30 and ropeLen 45, x shifts by -40 * 0.5 = -20. y also
                // subtracts the rope's spriteBound[3] and the hook's getActualBound()[1].
                int a = (int) (sprite.x - (ropeLen - 5) * s);
                int b = (int) (sprite.y - sprite.spriteBound[3] + (ropeLen - 5)
                        * c - sprite1.getActualBound()[1]);

                sprite1.setPosition(a, b);

                for (MovieClip bat : bats) {
                    doBatAI(bat);
                }

                // Only two digits of the whole seconds are drawn, units on tag 30 and tens on tag
                // 31; 47 999 ms shows 4 and 7.
                int secs = (int) (seconds / 1000);

                int secs_a = secs % 10;
                int secs_b = (secs / 10) % 10;

                MovieClip s0 = (MovieClip) runningScene().getTaggedObject(30);
                MovieClip s1 = (MovieClip) runningScene().getTaggedObject(31);

                s0.setFrameSequence(0);
                s0.setFrame(secs_a);
                s1.setFrameSequence(0);
                s1.setFrame(secs_b);
                
                // Marks the start of the next tick's elapsed span.
                lastSeconds = System.currentTimeMillis();
            }
        } else {
            // While the game is paused or the level has ended, the stamp keeps moving, so resuming
            // does not subtract the paused time.
            lastSeconds = System.currentTimeMillis();
        }
    }

    /**
     * Each call moves a bat by SPEED_BAT, with flipH true meaning leftward; it turns around when x
     * reaches width-30 on the right or 30 on the left.
     */
    private void doBatAI(MovieClip sprite) {

        if (!sprite.flipH) {
            if (sprite.x < width-30) {
                sprite.flipH = false;
                sprite.x += SPEED_BAT;
            } else {
                sprite.flipH = true;
                sprite.x -= SPEED_BAT;
            }
        } else {
            if (sprite.flipH) {
                if (sprite.x > 30) {
                    sprite.flipH = true;
                    sprite.x -= SPEED_BAT;
                } else {
                    sprite.flipH = false;
                    sprite.x += SPEED_BAT;
                }
            }
        }
    }
    
    /**
     * Shows five consecutive achievement slots starting at dst_fling. Each clip's frame is the
     * achievement id, and its frame sequence is 1 when unlocked and 0 otherwise.
     */
    public void flingEffort() {
        MovieClip s1 = (MovieClip) runningScene.getTaggedObject(1);
        MovieClip s2 = (MovieClip) runningScene.getTaggedObject(2);
        MovieClip s3 = (MovieClip) runningScene.getTaggedObject(3);
        MovieClip s4 = (MovieClip) runningScene.getTaggedObject(4);
        MovieClip s5 = (MovieClip) runningScene.getTaggedObject(5);
        
        int start = dst_fling;
        
        String fun = "flingEffort";
        // Stops the repeating action onFling started, which is tagged with the hash of this
        // method's name.
        runningScene.stopAction(fun.hashCode());

        // Five consecutive achievements are shown, so start is kept in 0 to 9 and the five reads
        // stay inside chengjiu.
        if (start > chengjiu.length - 5) {
            start = chengjiu.length - 5;
        } else if (start < 0) {
            start = 0;
        }
        
        s1.setFrameSequence(chengjiu[start] ? 1 : 0);
        s1.setFrame(start++);
        s2.setFrameSequence(chengjiu[start] ? 1 : 0);
        s2.setFrame(start++);
        s3.setFrameSequence(chengjiu[start] ? 1 : 0);
        s3.setFrame(start++);
        s4.setFrameSequence(chengjiu[start] ? 1 : 0);
        s4.setFrame(start++);
        s5.setFrameSequence(chengjiu[start] ? 1 : 0);
        s5.setFrame(start++);
    }

    /**
     * Fills the intro scene with the level number, target and a 60 on the timer digits, then
     * schedules the level to load and appear.
     */
    public void startLevel() {
        saveLevelStatus();

        Scene realRunScene = runningScene;
        GameUtils.setTagNumber(realRunScene, curLevel+1, 10, 11, true);
        GameUtils.setTagNumber(realRunScene, MONEY_TARGET[curLevel], 20, 25, true);

        int secs = 60;

        int secs_a = secs % 10;
        int secs_b = (secs / 10) % 10;

        MovieClip s0 = (MovieClip) realRunScene.getTaggedObject(30);
        MovieClip s1 = (MovieClip) realRunScene.getTaggedObject(31);

        s0.setFrameSequence(0);
        s0.setFrame(secs_a);
        s1.setFrameSequence(0);
        s1.setFrame(secs_b);

        // The sequence waits, builds the level scene, slides the intro up by 400 and then pushes
        // the level.
        runningScene.setAction(Sequence.actions(
                DelayTime.action(6),
                CallFunc.action(this,"loadScene"),
                TranslateAction.action(0, 0, 0, -400, 4, 17),
                CallFunc.action(this,"showScene")));
    }
    
    /**
     * Falls back to loading the scene for ints[0] when loadScene has not stored one.
     */
    public void showScene() {
        runningScene().setActive(false);
        if (lastScene == null) {
            loadScene();
        }
        pushScene(lastScene);
    }
    
    public void loadScene() {
        lastScene = getSceneFromStream(ints[0]);
    }
    
    /**
     * Only scene 2 reacts. An upward swipe (start below end) moves the view two achievements on
     * and a downward swipe two back, measured from clip 1's startFrameIndex and kept within 0 to
     * 9.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        if (runningScene.sceneId != 2) {
            return false;
        }

        String fun = "flingEffort";
        runningScene.stopAction(fun.hashCode());

        MovieClip s1 = (MovieClip) runningScene.getTaggedObject(1);

        if (e1.getY() > e2.getY()) {
            dst_fling = s1.startFrameIndex + 2;
            if (dst_fling >= 9) {
                dst_fling = 9;
            }
        } else {
            dst_fling = s1.startFrameIndex - 2;
            if (dst_fling < 0) {
                dst_fling = 0;
            }
        }
        
        // Any earlier flingEffort action was stopped above, so only one action with this tag is
        // set at a time.
        Action action = RepeatForever.action(CallFunc.action(this, fun));
        action.setTag(fun.hashCode());
        runningScene.setAction(action);
        
        return true;
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stores savepoints and achievements before _activeGame saves its own status.
        saveLockRecords();
        _activeGame.saveStatus();
    }
    

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (runningScene != null) {
                // Pausing during a level scene (ids 8 to 31) opens scene 4 as a modal; any
                // exception is printed rather than thrown.
                if (runningScene.sceneId >= 8 && runningScene.sceneId <= 31) {
                    runningScene.addSceneAsModalDialog(getSceneFromStream(4));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // A value above -1 overrides the sound setting, with 1 meaning on and anything else off;
        // -1 leaves the setting unchanged.
        int soundSet = _activeGame.sound();
        
        if (soundSet > -1) {
            if (soundSet == 1) {
                SoundManager.soundOn = true;
            } else {
                SoundManager.soundOn = false;
            }
            _activeGame.initSound();
        }

    }

    /**
     * Starts a savepoint with money equal to MONEY_TARGET[0] through MONEY_TARGET[curLevel-2]
     * summed; for example, curLevel 3 gives 650 + 1195 = 1845, while curLevel 0 and 1 give 0.
     */
    public void setSaveMoney() {
        money = 0;

        int curLevel = ints[0]-8;

        if (curLevel == 0) {
            dst_money = 0;
            money = 0;
        } else {
            for (int i=0; i<curLevel-1; i++) {
                money += MONEY_TARGET[i];
            }
            dst_money = money;
        }
    }
    
    /**
     * Flips sound, refreshes the toggle buttons, stores the new state under soundstatus and
     * resumes or stops playback to match.
     */
    public void togglesound() {
        SoundManager.soundOn = !SoundManager.soundOn;
        initsoundsettings();
        Main.prefs_putInt("soundstatus", SoundManager.soundOn ? 1 : 0);
        if (SoundManager.soundOn) {
            resumeSound();
        } else {
            stopSound(0);
        }
    }
    
    /**
     * With sound on, tag 1 is shown and tag 2 hidden, and the reverse with sound off. Tag 3 is
     * shown only outside scene 0.
     */
    public void initsoundsettings() {
        Scene scene = runningScene.getModalScene();
        
        DisplayObject offSprite = scene.getTaggedObject(1);
        DisplayObject onSprite = scene.getTaggedObject(2);
        
        if (SoundManager.soundOn) {
            offSprite.setVisible(true);
            offSprite.setActive(true);
            onSprite.setVisible(false);
            onSprite.setActive(false);
        } else {
            offSprite.setVisible(false);
            offSprite.setActive(false);
            onSprite.setVisible(true);
            onSprite.setActive(true);
        }
        
        DisplayObject cn = scene.getTaggedObject(3);
        if (runningScene.sceneId == 0) {
            cn.setVisible(false);
            cn.setActive(false);
        } else {
            cn.setVisible(true);
            cn.setActive(true);
        }
    }
    
    /**
     * Does nothing without charges; the actual blast happens on the next timerControl tick.
     */
    public void useZhaYao() {
        if (explodeNum > 0) {
            shiYongZhaDan++;
            explodeCurrentGet = true;
            explodeNum--;
            updateZhaYaoPanel();
        }
    }
    
    /**
     * Opens scene 34 as a dialog and stamps the time that timerControl uses to close it after 3000
     * ms; initChenjiuShow reads curChengjiu rather than id.
     */
    private void showChengjiu(int id) {
        showChenjiuStart = System.currentTimeMillis();
        Scene s = getSceneFromStream(34);
        runningScene.addSceneAsDialog(s);
    }
    
    /**
     * All fourteen checks run in index order, and each threshold whose flag is unset sets that
     * flag. If several thresholds are reached together, all are set, but curChengjiu ends on the
     * highest index, which is the only one shown.
     */
    public void checkChengJiu() {
        if (curChengjiu == -1) {
            if (lianxuJinKuan >= 5 && !chengjiu[0]) {
                chengjiu[0] = true;
                curChengjiu = 0;
            } if (lianxuWupin >= 20 && !chengjiu[1]) {
                chengjiu[1] = true;
                curChengjiu = 1;
            } if (zhuaQuShiTou >= 30 && !chengjiu[2]) {
                chengjiu[2] = true;
                curChengjiu = 2;
            } if (zhuaQuGuTou >= 20 && !chengjiu[3]) {
                chengjiu[3] = true;
                curChengjiu = 3;
            } if (zhuaQuShengWu >= 20 && !chengjiu[4]) {
                chengjiu[4] = true;
                curChengjiu = 4;
            } if (zhuaQuShiTou >= 60 && !chengjiu[5]) {
                chengjiu[5] = true;
                curChengjiu = 5;
            } if (zhuaQuZuanShi >= 10 && !chengjiu[6]) {
                chengjiu[6] = true;
                curChengjiu = 6;
            } if (curLevel >= 5 && !chengjiu[7]) {
                chengjiu[7] = true;
                curChengjiu = 7;
            } if (shiYongZhaDan >= 10 && !chengjiu[8]) {
                chengjiu[8] = true;
                curChengjiu = 8;
            } if (zhuaQuDaJinKuan >= 20 && !chengjiu[9]) {
                chengjiu[9] = true;
                curChengjiu = 9;
            } if (shanChanHuaFei >= 10000 && !chengjiu[10]) {
                chengjiu[10] = true;
                curChengjiu = 10;
            } if (zhuaQuZuanShi >= 20 && !chengjiu[11]) {
                chengjiu[11] = true;
                curChengjiu = 11;
            } if (lianXuShiWu >= 5 && !chengjiu[12]) {
                chengjiu[12] = true;
                curChengjiu = 12;
            } if (chuFaHuoYao >= 5 && !chengjiu[13]) {
                chengjiu[13] = true;
                curChengjiu = 13;
            }
            
            if (curChengjiu != -1) {
                showChengjiu(curChengjiu);
            }
        }
    }
    
    /**
     * The dialog's clip at tag 0 shows the frame matching the achievement id being displayed.
     */
    public void initChenjiuShow() {
        Scene dialog = runningScene.getDialog();
        MovieClip sprite = (MovieClip) dialog.getTaggedObject(0);
        sprite.setFrame(curChengjiu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to the superclass first and then to _activeGame.
        _activeGame.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBeforeExit() {
        // Hands exit handling to _activeGame with false and returns false; exit does the same with
        // true.
        _activeGame.GPlusExit(false);
        return false;
    }
    
    public void exit() {
        _activeGame.GPlusExit(true);
    }

    public void showMoreGame() {
        UIUtil.openBrowser(this, "http://game.10086.cn/a");
    }
    
    public void showHelp() {
        // Posted through mainLoop so the dialog is built on the thread of the Handler created in
        // onCreate.
        mainLoop.post(new Runnable() {
            @Override
            public void run() {
                UIUtil.displayHelpAndAboutDialog(
                        Main.this, 
                        R.string.dialog_help_title, 
                        R.string.dialog_help_content, 
                        R.string.dialog_quit_ok,
                        0.8f);
            }
        });
    }
    
    public void showAbout() {
        mainLoop.post(new Runnable() {
            @Override
            public void run() {
                UIUtil.displayHelpAndAboutDialog(
                        Main.this, 
                        R.string.dialog_about_title, 
                        R.string.dialog_about_content, 
                        R.string.dialog_quit_ok,
                        0.8f);
            }
        });
    }

    @Override
    public boolean onBackKeyPrepared(int backId) {
        // Back id 0 opens a confirmation dialog and returns false; any other id returns true.
        if ( backId == 0 ) {
            processBackMainMenu();
            return false;
        } else {
            return true;
        }
    }
    
    public void processBackMainMenu() {
        
        // On confirm, the current scene and all actions are stopped before scene 0 is pushed; the
        // cancel choice has no action.
        mainLoop.post(new Runnable() {
            
            @Override
            public void run() {
                UIUtil.displayMakeSureDialog(
                        Main.this, 
                        R.string.dialog_quit_mainmenu_title,
                        R.string.dialog_quit_ok,
                        R.string.dialog_quit_cancel,
                        R.drawable.icon,
                        new Runnable() {

                            @Override
                            public void run() {
                                runningScene.setActive(false);
                                am.removeAllActions();
                                pushScene(assetManager.getSceneFromStream(Main.this, 0));
                            }
                        },
                        null
                );
            }
        });

    }

}
