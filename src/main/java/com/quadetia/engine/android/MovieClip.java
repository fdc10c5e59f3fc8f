/*
 * Loads a binary sprite description and plays it as a frame animation drawn onto an Android
 * Canvas. The description holds image ids, modules (rectangles cut from images), parts that place
 * modules inside frames, frame records and sequences of frames. loadSprite or cloneSprite fills
 * these tables, startAnimation or setFrameSequence picks a sequence, and initFrame turns the
 * current frame into a range of parts. visit then calls draw followed by tickAnimation(1), so
 * frames advance by their stored durations counted in visits. Collision and attack boxes are read
 * from the current frame record, and the touch callbacks use the collision box to drive button
 * states and bound scripts; a static field remembers the clip a touch began on.
 */
package com.quadetia.engine.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.quadetia.engine.android.events.TouchDelegate;
import com.quadetia.engine.android.events.TouchDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * MovieClip is a sprite animation object. It can parse the sprite file and 
 * display the result on screen.
 */
public class MovieClip extends DisplayObject implements TouchDelegate {
  
  /**
   * Values for aniType. BUTTON shows sequence 1 while pressed and 0 after release, if there are at
   * least 2 actions. ONETIME removes the clip once its sequence finishes. TOGGLE_BUTTON uses
   * sequences 0/1 for the first state and 2/3 for the second, if there are at least 4 actions.
   */
  public final static int ANITYPE_NORMAL = 0;
  public final static int ANITYPE_BUTTON = 1;
  public final static int ANITYPE_ONETIME = 2;
  public final static int ANITYPE_RANDSTATUS = 3;
  public final static int ANITYPE_TOGGLE_BUTTON = 4;

	// 图像镜像反转
	public static final int TRANS_NONE = 0;
	/**
	 * draw treats bit 1 (TRANS_MIRROR) as a horizontal flip and bit 2 (TRANS_MIRROR_ROT180) as a
	 * vertical flip, and toggles them on a part's transform; drawRegion then matches the resulting
	 * value against these eight cases.
	 */
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR = 1;
	public static final int TRANS_MIRROR_ROT90 = 7;
	public static final int TRANS_MIRROR_ROT180 = 2;
	public static final int TRANS_MIRROR_ROT270 = 4;
	
	public static final int SOLID = 0;

	public static final int DOTTED = 1;

	/**
	 * Anchor bits are ORed together and read by draw and drawRegion; for example 24 is RIGHT |
	 * TOP.
	 */
	public static final int HCENTER = 1;

	public static final int VCENTER = 2;

	public static final int LEFT = 4;

	public static final int RIGHT = 8;

	public static final int TOP = 16;

	public static final int BOTTOM = 32;

	public static final int BASELINE = 64;
	
	public static final int[] COLOR = new int[] { 0x55000000 };

  public static final int COLLISION_X = 0;
  public static final int COLLISION_Y = 1;
  public static final int COLLISION_WIDTH = 2;
  public static final int COLLISION_HEIGHT = 3;
  
  public static final byte COLLISIONBOX_RECT = 0;
  public static final byte COLLISIONBOX_CIRCLE = 1;
  
	public static final int DEFAULT_DUR_TIMES = 1;
	
  //-----------
	public int actionNum;
	public int spriteid;
	/**
	 * Part records of 9 bytes each: byte 0 is the transform, bytes 1-4 the module id, bytes 5-6
	 * and 7-8 the signed x and y offsets within the frame.
	 */
	public byte[] sprites;

	/**
	 * Frame records of 26 bytes each. Bytes 0-1 hold a 13-bit frame id, where 0x1FFF marks a jump
	 * frame whose byte 2 is the target. Bytes 2-5 are the signed frame offset, byte 6 the duration
	 * in ticks, bytes 10-17 the collision box (x, y, w, h) and bytes 18-25 the attack box.
	 */
	public byte[] frames;
	/**
	 * Prefix sums of frame counts per sequence: sequence s covers frames [actionframeOffset[s],
	 * actionframeOffset[s+1]). For example, counts 4 and 6 give {0, 4, 10}, so sequence 1 is
	 * frames 4 to 9.
	 */
	public short[] actionframeOffset;

	public byte[] actions;

	/**
	 * Module records of 12 bytes each: bytes 0-3 the image index, 4-5 and 6-7 the unsigned source
	 * x and y, 8-9 and 10-11 the unsigned width and height.
	 */
	public byte[] modules;

	/**
	 * Prefix sums of part counts per frame id, read as unsigned: frame id k draws parts
	 * [framespriteOffset[k], framespriteOffset[k+1]). For example, counts 3 and 2 give {0, 3, 5}.
	 */
	public short[] framespriteOffset;

	public byte[][] animationSequences;

	public short[][] animationDelay;
	
	//---------
	
	private int clipX, clipY;
	
  private int clipW, clipH;
  
  /**
   * Bound of frame 0; boundSize is derived from it.
   */
  public short[] spriteBound;
  
  /**
   * Per-frame box {minX, minY, width, height} covering every part, relative to the clip origin;
   * jump frames keep zeros. draw also uses it to size the rotate/scale cache bitmap.
   */
  public short[][] actualSpriteBound;
  
	// ---------上帧Animation相关值------------

	public boolean drawBound = false;
	
	public int loops = 0; // 动画播放循环次数
	
	public int curFrameTime = 0; // 当前帧时间
	
	/**
	 * Ticks the current frame lasts; -1 means the frame stays put because its duration byte is 0.
	 */
	public int curFrameDelay = -1;
	
	public boolean flipH = false;
	
	/**
	 * Frame that a looping sequence returns to once it has passed its last frame.
	 */
	private int curSequenceStartFrameIndex = -1; //当前动画序列的开始帧
	
	/**
	 * 动画帧开始，endFrameIndex为动画帧结束
	 */
	public int startFrameIndex = -1;

	/**
	 * Exclusive end (absolute frame index) of the current sequence.
	 */
	public int endFrameIndex = -1;
	
	public int frameIndex = 0;

	// 当前帧绘制的模块序号
	private int drawIndex = -1;

	// 要绘制的模块的开始序号
	private int startSpriteIndex = -1;

	// 要绘制的模块的结束序号
	private int endSpriteIndex = -1;

  /**
   * 当前帧动画
   */
	public int curSequenceGroupIndex = 0;

  public short[][] frameAttackBoxs;

  public short[] anchorPointX;

  public short[] anchorPointY;
	
  public AssetManager assetManager = null;

	/**
	 * Bitmaps indexed by a module's image index; a null entry makes draw skip that part.
	 */
	private Bitmap[] images = null;

	/**
	 * Resource ids retained for this clip; onExit releases each one and sets this to null.
	 */
	private int[] imageIds = null;

	public Paint paint = new Paint();
  
  // Touch操作事件
  // 如果触摸点在碰撞盒内，则运行bindscriptId_touchbegin脚本
  // 如果在抬起的时候仍然在碰撞盒内，则运行bindscriptId_touchend脚本  
  public int bindscriptId_touchbegin = -1;
  /**
   * Script ids run through scene.runScript; only values above 0 are run, and onEnter registers for
   * touches when either is set.
   */
  public int bindscriptId_touchend = -1;
  
  //-------------手机游戏模式下的数据成员--------------
  
  /** 是否使用精灵自定义的物理效果 */
  public boolean usephy = false;
  
  /** 所在的场景 */
  public Scene scene = null;
  
  /** 
   * ANITYPE_NORMAL = 0;
   * ANITYPE_BUTTON = 1;
   * ANITYPE_ONETIME = 2;
   * ANITYPE_RANDSTATUS = 3;
   * ANITYPE_TOGGLE_BUTTON = 4;
   */
  public int aniType = ANITYPE_NORMAL;
  
  /**
   * 游戏参数
   */
  private byte[] parameters = null;
  
  private byte collisionBoxType = COLLISIONBOX_RECT;

  /***存储用户定义的数据 **/
  private HashMap<String, Object> userdata = new HashMap<String, Object>();
  
  /** Shader for the Paint to make the MovieClip gray */
	private ColorMatrix colorMatrix = new ColorMatrix();
	/**
	 * Rebuilt in draw whenever the clip is drawn gray.
	 */
	private ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
  
	/**Sum of the width and height of the first frame's bound**/ 
  private int boundSize = 0;
  
  /**Remove the sprite once its animation sequence is finished**/ 
  private boolean removeWhenFinished = false;
  
  /**
   * Passed to assetManager.release in onExit together with each image id.
   */
  private String resPath = "/";
  
  /**Background color of the MovieClip**/
  private int bgcolor = Color.WHITE;

  /**
   * Whether the MovieClip is drawn in gray when it is inactive.  
   */
  private boolean isGrayWhenInActive = false;
  
  /**Event instance's priority**/
  private int eventPriority = 10;

  /**
   * Shared by draw and drawRegion; both reset it before use, so it holds nothing between calls.
   */
  private Matrix matrix = new Matrix();
  
	/**
	 * The fields start out unset here, so cloneSprite adopts the source's asset manager and
	 * resource path.
	 */
	public MovieClip(MovieClip srcSprite) {
    cloneSprite(srcSprite);
  }

  /**
   * Uses the shared asset manager; loadSprite needs assetManager to be set, which is why it is
   * assigned before any loading.
   */
  public MovieClip(Scene scene) {
		this.scene = scene;
		assetManager = AssetManager.sharedAssetManager();
		resPath = assetManager.getBaseDir();
	}

  /**
   * Same as the one-argument form, but with a given asset manager whose base directory becomes
   * resPath.
   */
  public MovieClip(Scene scene, AssetManager assetManager) {
    this.scene = scene;
    this.assetManager = assetManager;
    this.resPath = this.assetManager.getBaseDir();
  }

  public void setPaintFlag(int flag) {
    paint.setFlags(flag);
  }
  
  public int getPaintFlag() {
    return paint.getFlags();
  }

  public Paint getPaint() {
    return paint;
  }
  	
  public int getBgcolor() {
    return bgcolor;
  }

  public void setBgcolor(int bgcolor) {
    this.bgcolor = bgcolor;
  }

  public boolean isGrayWhenInActive() {
    return isGrayWhenInActive;
  }

  public void setGrayWhenInActive(boolean isGrayWhenInActive) {
    this.isGrayWhenInActive = isGrayWhenInActive;
  }

  public boolean isRemoveWhenFinished() {
    return removeWhenFinished;
  }

  /**
   * Returns -1 when no parameters were loaded or the index is past the end.
   */
  public byte getParameter(int index) {
    if ( parameters != null && index < parameters.length ) {
      return parameters[index];
    } else {
      return -1;
    }
  }
  
  /**
   * Writes in place; the array comes from loadSprite, cloneSprite or setParameters.
   */
  public void setParameter(int index, byte val) {
    parameters[index] = val;
  }

  public void setRemoveWhenFinished(boolean removeWhenFinished) {
    this.removeWhenFinished = removeWhenFinished;
  }

  public byte[] getParameters() {
    return parameters;
  }

  public void setParameters(byte[] parameters) {
    this.parameters = parameters;
  }

  public int getEventPriority() {
    return eventPriority;
  }

  public void setEventPriority(int eventPriority) {
    this.eventPriority = eventPriority;
  }

  /**
   * Offsets every part's source and destination by this amount in draw; clipW and clipH are left
   * unchanged.
   */
  public void setClipXY(int clipX, int clipY) {
    this.clipX = clipX;
    this.clipY = clipY;
  }

  /**
   * When clipW or clipH is non-zero, draw uses it as the part's size instead of the module's size.
   */
  public void setClip(int clipX, int clipY, int clipW, int clipH) {
    this.clipX = clipX;
    this.clipY = clipY;
    this.clipW = clipW;
    this.clipH = clipH;
  }

  /**
   * Store some additional data
   * @param key
   * @param val
   */
  public void setUserdata(String key, Object val) {
    userdata.put(key, val);
  }
  
  /**
   * Get the stored additional data for the MovieClip.
   * @param key
   * @return
   */
  public Object getUserdata(String key) {
    return userdata.get(key);
  }

  public boolean hasUserdata(String key) {
    return userdata.containsKey(key);
  }
   
  /**
   * Load sprite binary data and parse it.
   * @param in
   */
	public void loadSprite(InputStream in) {
    // Stream order: image ids, modules, part counts per frame, frames, frame counts per sequence,
    // actions, animation type, parameters. Each block is read only if the block before it read in
    // full, so a short read leaves the later tables null.
    try {
      // Counts are read through GameUtils.readShort; every table is sized from the count that
      // comes before it.
      int resNum = GameUtils.readShort(in);
      images = new Bitmap[resNum];
      imageIds = new int[resNum];
      
      for (int i = 0; i < resNum; i++) {
        int resId = GameUtils.readInt(in);
        imageIds[i] = resId;
        images[i] = assetManager.getBitmap(resId);
        // Each id is retained here and released once in onExit.
        assetManager.retain(resId);
      }

      int moduleNum = GameUtils.readShort(in);
      // 12 bytes per module record.
      modules = new byte[12 * moduleNum];
      if ((in.read(modules, 0, 12 * moduleNum)) == (12 * moduleNum)) {

        int spriteNum = GameUtils.readShort(in);
        sprites = new byte[9 * spriteNum];
        if ((in.read(sprites, 0, 9 * spriteNum)) == (9 * spriteNum)) {

          int framespriteOffsetNum = GameUtils.readShort(in);
          // One extra slot so that entry k+1 is the end of frame id k; entries accumulate masked
          // to 16 bits.
          framespriteOffset = new short[(framespriteOffsetNum + 1)];
          framespriteOffset[0] = 0;
          for (int i = 1; i < framespriteOffsetNum + 1; i++) {
            framespriteOffset[i] = (short) ((framespriteOffset[i - 1] & 0xFFFF) + GameUtils
                .readShort(in));
          }

          int frameNum = GameUtils.readShort(in);
          frames = new byte[26 * frameNum];
          if ((in.read(frames, 0, 26 * frameNum)) == (26 * frameNum)) {

            int actionframeOffsetNum = GameUtils.readShort(in);
            // Entry 0 stays 0 from array initialisation; each following count is a single unsigned
            // byte, so a sequence holds at most 255 frames.
            actionframeOffset = new short[actionframeOffsetNum + 1];// 0~actionframeOffset.length-1
            for (int i = 1; i < actionframeOffsetNum + 1; i++) {
              actionframeOffset[i] = (short) ((actionframeOffset[i - 1] & 0xFFFF) + (in.read() & 0xFF));
            }

            actionNum = GameUtils.readShort(in);
            actions = new byte[2 * actionNum];// 0~actions.length
            if ((in.read(actions, 0, 2 * actionNum)) == (2 * actionNum)) {
              // 动画类型
              aniType = in.read();
              // One unsigned byte gives the parameter count, from 0 to 255.
              int paramLen = in.read();
              this.parameters = new byte[paramLen];
              in.read(parameters);
              
              // 获取所有帧的范围，包括裁边
              actualSpriteBound = new short[frameNum][4];
              
              // Works out each frame's bounding box from its parts so that draw can size its cache
              // bitmap and getActualBound can report extents.
              for(int frameID=0;frameID<frameNum;frameID++){
                int minX = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                int minY = Integer.MAX_VALUE;
                int maxY = Integer.MIN_VALUE;
              
                int curFrame = frameID;
                // 获取当前帧的帧id
                int fid = (0xFF & frames[curFrame * 26] | (0xFF & frames[curFrame * 26 + 1]) << 8) & 0x1FFF;
                // Jump frames draw nothing of their own, so their bound is left at zeros.
                if(fid == 0x1FFF){
                  // 特殊帧动画，不计算范围
                  continue;
                }
                // 根据当前帧的帧ID获取到sprites的Offset
                int curFS = framespriteOffset[fid] & 0xFFFF;
                // Parts [curFS, nextFS) belong to this frame id.
                int nextFS = framespriteOffset[fid + 1] & 0xFFFF;
                for (int i = curFS; i < nextFS; i++) {
                  // 模块相对于帧的坐标
                  int modID = (0xFF & sprites[i*9+1] | (0xFF & sprites[i*9+2]) << 8) & 0x1FFF;
                  
                  // Frame offset plus part offset; the high byte is not masked, so each value is a
                  // signed 16-bit number. For example, bytes 0x10, 0xFF give -240.
                  int pointx = (0xFF & frames[curFrame * 26 + 2] | (frames[curFrame * 26 + 3] << 8)) +
                    (0xFF & sprites[i * 9 + 5] | sprites[i * 9 + 6] << 8);
                  int pointy = (0xFF & frames[curFrame * 26 + 4] | (frames[curFrame * 26 + 5] << 8)) +
                    (0xFF & sprites[i * 9 +7] | sprites[i * 9 +8] << 8);
                  
                  // 获取模块的矩形范围
                  int clipw = (0xFF & modules[modID * 12 + 8] | (0xFF & modules[modID * 12 + 9]) << 8);
                  // Module width and height are unsigned, since both bytes are masked.
                  int cliph = (0xFF & modules[modID * 12 + 10] | (0xFF & modules[modID * 12 + 11]) << 8);
                  
                  if(pointx < minX){
                    minX = pointx;
                  }
                  if(pointy < minY){
                    minY = pointy;
                  }
                  if(pointx + clipw > maxX){
                    maxX = pointx + clipw;
                  }
                  if(pointy + cliph > maxY){
                    maxY = pointy + cliph;
                  }
                }
                // Stored as {minX, minY, width, height}. For example, parts spanning x from -8 to
                // 24 and y from 0 to 40 give {-8, 0, 32, 40}.
                actualSpriteBound[frameID][0] = (short) minX;
                actualSpriteBound[frameID][1] = (short) minY;
                actualSpriteBound[frameID][2] = (short) (maxX - minX);
                actualSpriteBound[frameID][3] = (short) (maxY - minY);
              }
              // boundSize is width plus height of frame 0, so 32 + 40 = 72 for the example above.
              spriteBound = actualSpriteBound[0];
              this.boundSize = spriteBound[2] + spriteBound[3];
            }
          }
        }
      }
		} catch (IOException ex) {
      // Tables read before the failure stay filled, and the rest stay null.
      ex.printStackTrace();
		}
	}
	
	public short[] getActualBound() {
	  // Bound of the current frame, since startFrameIndex is an absolute frame index.
	  return actualSpriteBound[this.startFrameIndex];
	}
	
	public short[] getActualBound(int frameIndex) {
	  return actualSpriteBound[frameIndex];
	}
	
	public void cloneSprite(MovieClip srcSprite) {
	  // Decoded tables and bounds are shared by reference with the source, while the image arrays
	  // and parameters are copied into new arrays.
	  if (srcSprite != null) {
      if (this.assetManager == null) {
        //Share the asset manager of the source clip
        this.assetManager = srcSprite.assetManager;
        this.resPath = srcSprite.resPath;
      }
      this.spriteid = srcSprite.spriteid;
      int len = srcSprite.images.length;
      this.images = new Bitmap[len];
      for (int i = 0; i < len; i++) {
        this.images[i] = srcSprite.images[i];
      }
      // Each copied id is retained again, so each clip's onExit releases only its own references.
      len = srcSprite.imageIds.length;
      this.imageIds = new int[len];
      for (int i = 0; i < len; i++) {
        this.imageIds[i] = srcSprite.imageIds[i];
        assetManager.retain(this.imageIds[i]);
      }
      
      // Shared with the source clip, so writing into these arrays changes both clips.
      this.modules = srcSprite.modules;
      this.sprites = srcSprite.sprites;
      this.actionNum = srcSprite.actionNum;
      this.framespriteOffset = srcSprite.framespriteOffset;
      this.frames = srcSprite.frames;
      this.actionframeOffset = srcSprite.actionframeOffset;
      this.actions = srcSprite.actions;
      this.boundSize = srcSprite.boundSize;
      
      this.aniType = srcSprite.aniType;
      // Copied, so setParameter on the clone leaves the source unchanged.
      this.parameters = new byte[srcSprite.parameters.length];
      System.arraycopy(srcSprite.parameters, 0, this.parameters, 0, srcSprite.parameters.length);
      
      this.animationSequences = srcSprite.animationSequences;
      this.animationDelay = srcSprite.animationDelay;
      this.curSequenceGroupIndex = srcSprite.curSequenceGroupIndex;
      
      this.spriteBound = srcSprite.spriteBound;
      this.actualSpriteBound = srcSprite.actualSpriteBound;
      this.frameIndex = srcSprite.frameIndex;
      
      this.setPosition(srcSprite.x, srcSprite.y);
      this.loops = srcSprite.loops;
      this.visible = srcSprite.visible;
      
      this.anchorPointX = srcSprite.anchorPointX;
      this.anchorPointY = srcSprite.anchorPointY;
      this.curSequenceGroupIndex = srcSprite.curSequenceGroupIndex;
      this.bgcolor = srcSprite.bgcolor;
      
      // Restarts the source's sequence from its first frame with the source's remaining loop
      // count, rather than copying its current frame.
      startAnimation(this.curSequenceGroupIndex, this.loops);
	  }
	}
	
	/**
	 * 取得动作点的xy坐标信息，fight中需要要作为发射点的时候使用
	 * @param actionPointIndex
	 * @return
	 */
	public short[] getAnchorPoint(int actionPointIndex) {
		// Returns a new two-element array {x, y} from the anchor point tables.
		return new short[]{
		    anchorPointX[actionPointIndex], 
		    anchorPointY[actionPointIndex]
	    };
  }
	
	/**
	 * 执行击打检测。此处this为攻击方，sprite为受击方。
	 * @param sprite 
	 * @return
	 */
	public boolean checkAttack(MovieClip sprite) {
	  // 攻击矩形的X, Y，w, h
	  int[] rect1= new int[4];
	  int[] rect2 = new int[4];
	  // Compares this clip's attack box against the other clip's collision box.
	  rect1[0] = this.getAttackX();
	  rect1[1] = this.getAttackY();
	  rect1[2] = this.getAttackWidth();
	  rect1[3] = this.getAttackHeight();
	  // A box is rejected only when both its width and its height are 0 or less.
	  if(rect1[2] <=0 && rect1[3] <= 0){
	    // 必须有合法范围
      return false;
	  }else{
  	  rect2[0] = sprite.getCollisionX();
  	  rect2[1] = sprite.getCollisionY();
  	  rect2[2] = sprite.getCollisionWidth();
  	  rect2[3] = sprite.getCollisionHeight();
	  }
    if(rect2[2] <= 0 && rect2[3] <= 0){
      return false;
    }
	  // Boxes are made absolute by adding each clip's position; the getters already include the
	  // camera offset.
	  int x1 = this.x + rect1[0];
	  int y1 = this.y + rect1[1];
	  int x2 = sprite.x + rect2[0];
	  int y2 = sprite.y + rect2[1];
	  // Edges count as touching. For example, boxes [0,10] and [10,20] on x overlap because 0 <=
	  // 20 and 10 >= 10.
	  boolean flag = (x1 <= x2 + rect2[2]) && (x1 + rect1[2] >= x2)
      && (y1 <= y2 + rect2[3]) && (y1 + rect1[3] >= y2);
		return flag;
  }
  
  /**
   * Check the collision with the specified sprite.
   * @param sprite
   * @return
   */
  public boolean isCollidingWith(MovieClip sprite, boolean useSpriteSize, boolean useCycle) {
    //Use collision box
    int r1 = Math.max(this.getCollisionWidth() / 2, this
        .getCollisionHeight() / 2);
    int r2 = Math.max(sprite.getCollisionWidth() / 2, sprite
        .getCollisionHeight() / 2);
    // Rotation in degrees, converted for sin and cos.
    double angel1 = Math.toRadians(this.rotation);
    double angel2 = Math.toRadians(sprite.rotation);
    
    // collision box center point
    double a = (this.x + this.getCollisionX() + this.getCollisionWidth() / 2 + r1
        * Math.sin(angel1))
        - (sprite.x + sprite.getCollisionX() + sprite.getCollisionWidth() / 2 + r2
            * Math.sin(angel2));

    // Each centre is shifted by its radius along the rotation: x by r*sin and y by r*cos. At
    // rotation 0, y moves by r and x stays at the box's horizontal centre.
    double b = this.y + this.getCollisionY() + r1
        * Math.cos(angel1)
        - (sprite.y + sprite.getCollisionY() + r2 * Math.cos(angel2));
    // Circle test: r1 = 10, r2 = 5 and a centre distance of 12 give true, since 12 <= 15.
    double r = Math.sqrt((a * a) + (b * b));
    return (r <= r1 + r2);
    
  }
  
	/**
	 * Check collision via the rect rect2 = [x, y, w, h]
	 * @param rect2
	 * @return
	 */
  public boolean isCollidingWith(int[] rect2) {
    // 碰撞矩形的X, Y，w, h
    int[] rect1= new int[4];
    rect1[0] = this.getCollisionX();
    rect1[1] = this.getCollisionY();
    rect1[2] = this.getCollisionWidth();
    rect1[3] = this.getCollisionHeight();
    // Same inclusive overlap test as checkAttack, against a rectangle already in absolute
    // coordinates, {x, y, w, h}.
    if(rect1[2] <=0 && rect1[3] <= 0){
      // 必须有合法范围
      return false;
    }
    if(rect2[2] <= 0 && rect2[3] <= 0){
      return false;
    }
    // Only this clip's box is moved by the clip position; rect2 is used as given.
    int x1 = this.x + rect1[0];
    int y1 = this.y + rect1[1];
    int x2 = rect2[0];
    int y2 = rect2[1];
    boolean flag = (x1 <= x2 + rect2[2]) && (x1 + rect1[2] >= x2)
      && (y1 <= y2 + rect2[3]) && (y1 + rect1[3] >= y2);
    return flag;
  }
  
  /**
   * Check whether it collides with the specified sprite.
   * @param sprite
   * @return
   */
  public boolean isCollidingWith(MovieClip sprite, boolean useSpriteSize) {
    // 碰撞矩形的X, Y，w, h
    int[] rect1= new int[4];
    int[] rect2 = new int[4];
    // Collision box against collision box, with the same rules as checkAttack.
    rect1[0] = getCollisionX();
    rect1[1] = getCollisionY();
    rect1[2] = getCollisionWidth();
    rect1[3] = getCollisionHeight();
    if(rect1[2] <=0 && rect1[3] <= 0){
      // 必须有合法范围
      return false;
    }else{
      rect2[0] = sprite.getCollisionX();
      rect2[1] = sprite.getCollisionY();
      rect2[2] = sprite.getCollisionWidth();
      rect2[3] = sprite.getCollisionHeight();
    }
    if(rect2[2] <= 0 && rect2[3] <= 0){
      return false;
    }
    int x1 = this.x + rect1[0];
    int y1 = this.y + rect1[1];
    int x2 = sprite.x + rect2[0];
    int y2 = sprite.y + rect2[1];
    boolean flag = (x1 <= x2 + rect2[2]) && (x1 + rect1[2] >= x2)
      && (y1 <= y2 + rect2[3]) && (y1 + rect1[3] >= y2);
    return flag;
  }

  public int getCollisionX() {
    int modifyDeltaX = 0;
    // The camera offset is added to the frame-relative box, so the result is in screen space
    // relative to the clip position.
    if ( scene != null && scene.camera != null){
      modifyDeltaX += scene.camera.x;
    }
    if(!flipH){
      return (0xFF & frames[startFrameIndex * 26 + 10] | frames[startFrameIndex * 26
          + 11] << 8) + modifyDeltaX;
    }
    else{
      // Mirrors the box about the clip origin: x = 5 and width = 20 give -25, so the span 5..25
      // becomes -25..-5.
      return -((0xFF & frames[startFrameIndex * 26 + 10] | frames[startFrameIndex * 26 + 11] << 8)
          +getCollisionWidth())+modifyDeltaX;
    }
  }

  public int getAttackX() {
    int modifyDeltaX = 0;
    if ( scene != null && scene.camera != null){
      modifyDeltaX += scene.camera.x;
    }
    if(!flipH){
      // Attack box x, signed, from bytes 18-19, and mirrored like the collision box when flipH is
      // set.
      return (0xFF & frames[startFrameIndex * 26 + 18] | frames[startFrameIndex * 26
          + 19] << 8) + modifyDeltaX;
    }
    else{
      return -((0xFF & frames[startFrameIndex * 26 + 18] | frames[startFrameIndex * 26
          + 19] << 8)+getAttackWidth())+modifyDeltaX;
    }
  }
  
  /**
   * Get the scaled collision width. It is different from getCollisionWidth() since 
   * the collision box of the MovieClip is scaled with the sprite when  scaleX != 1.0 
   * or scaleY != 1.0
   * @return
   */
  public float getScaledCollisionWidth() {
    // Same width as getCollisionWidth, multiplied by scaleX.
    return (0xFF & frames[startFrameIndex * 26 + 14] | frames[startFrameIndex * 26 + 15] << 8)
        * scaleX;
  }

  /**
   * Get the scaled collision height. It is different from getCollisionHeight() since 
   * the collision box of the MovieClip is scaled with the sprite when  scaleX != 1.0 
   * or scaleY != 1.0
   * @return
   */
  public float getScaledCollisionHeight() {
    return (0xFF & frames[startFrameIndex * 26 + 16] 
                  | frames[startFrameIndex*26 + 17] << 8)
                  * scaleY;
  }

  public int getCollisionWidth() {//外框碰撞盒宽度
    // Width and height use a masked low byte and an unmasked high byte, so they are signed as
    // well.
    return 0xFF & frames[startFrameIndex * 26 + 14] 
          | frames[startFrameIndex * 26 + 15] << 8;
  }

  public int getAttackWidth() {//检测碰撞盒宽度
    return 0xFF & frames[startFrameIndex * 26 + 22] 
          | frames[startFrameIndex * 26 + 23] << 8;
    }

  public int getCollisionY() {//外框碰撞盒Y偏移
    int modifyDeltaY = 0;
    if ( scene != null && scene.camera != null){
      modifyDeltaY += scene.camera.y;
    }
    // No mirroring is applied vertically; only the camera y is added.
    return (0xFF & frames[startFrameIndex*26+12] | frames[startFrameIndex*26+13]<<8) + modifyDeltaY;
  }

  public int getAttackY() {//检测碰撞盒Y偏移
    int modifyDeltaY = 0;
    if ( scene != null && scene.camera != null){
      modifyDeltaY += scene.camera.y;
    }
    return (0xFF & frames[startFrameIndex * 26 + 20] | frames[startFrameIndex * 26 + 21] << 8) + modifyDeltaY;
  }
  
  public RectF getCollisionRectF() {
	  // Absolute rectangle for the debug outline; it calls getCollisionX twice with the same
	  // result.
	  RectF rect = new RectF(x + getCollisionX(), y + getCollisionY(),
	      x + getCollisionX() + getCollisionWidth(),
	      y + getCollisionY() + getCollisionHeight()
	      );
	  return rect;
	}

  public int getCollisionHeight() {
    return 0xFF & frames[startFrameIndex*26+16] | frames[startFrameIndex*26+17]<<8;//外框碰撞盒高度
  }

  public int getAttackHeight() {
    return 0xFF & frames[startFrameIndex*26+24] | frames[startFrameIndex*26+25]<<8;//检测碰撞盒高度
  }
  
	/** 返回Sprite全局碰撞盒的左边坐标 **/
	public int getCollisionLeftX() {
      // Absolute left edge, found by adding the clip position to the offset from getCollisionX.
      return x + getCollisionX();
	}
	
	/** 返回Sprite全局碰撞盒的右坐标 **/
	public int getCollisionRightX() {
	  return getCollisionLeftX() + getCollisionWidth();
	}
	
	/** 返回Sprite全局碰撞盒的上坐标 **/
	public int getCollisionTopY() {
	  return y + getCollisionY();
	}
	
	/** 返回Sprite全局碰撞盒的下坐标 **/
	public int getCollisionBottomY() {
	  return getCollisionTopY() + getCollisionHeight();
	}
	
  // 获取帧动作
  public int getFrame() {
    // Current frame relative to the first frame of the current sequence.
    return startFrameIndex - (this.actionframeOffset[this.curSequenceGroupIndex] & 0xFFFF);
  }

  public int getAnimationSequenceDuration(int sequenceIndex) {
    int time = 0;
    // Sums the duration byte of each frame in the sequence; durations 3, 3 and 4 give 10 ticks.
    int startFrame = this.actionframeOffset[sequenceIndex] & 0xFFFF;
    int endFrame = this.actionframeOffset[sequenceIndex + 1] & 0xFFFF;
    for ( int i = startFrame; i < endFrame; i++) {
      int duration = (0xFF & (frames[i * 26 + 6])) * DEFAULT_DUR_TIMES;
      time += duration;
    }
    return time;
  }
  
  // 获取帧动作
  public int getSequenceIndex() {
    return this.curSequenceGroupIndex;
  }

  public void setFrame(int frameIndex) {
    // Clamp the frame index to the end frame
    int tempEndFrameIndex = (frameIndex > endFrameIndex) ? endFrameIndex : frameIndex;
    // The index is counted from the first frame of the current sequence; initFrame then resolves
    // jumps and the part range.
    startFrameIndex = (this.actionframeOffset[this.curSequenceGroupIndex]&0xFFFF) + tempEndFrameIndex;
    initFrame();
  }
  
  // 设置播放下一帧
  public void nextFrame(){
    // Wraps to the sequence start after the last frame; the part range is refreshed only when
    // initFrame next runs, for example in tickAnimation.
    startFrameIndex++;
    if(startFrameIndex > endFrameIndex-1){
      startFrameIndex = this.actionframeOffset[this.curSequenceGroupIndex]&0xFFFF;
    }
  }


  public void setFrameSequence(int sequenceGroupIndex) {
    // Clears animationDone and the timers, then shows the first frame of the sequence; the
    // sequence index is not range-checked.
    animationDone = false;
    this.curSequenceGroupIndex = sequenceGroupIndex;
    this.startFrameIndex = this.actionframeOffset[curSequenceGroupIndex]&0xFFFF;
    this.curSequenceStartFrameIndex = this.startFrameIndex;
    this.frameIndex = 0;
    this.curFrameTime = 0;
    this.endFrameIndex = this.actionframeOffset[curSequenceGroupIndex + 1] & 0xFFFF;
    this.setFrame(0);
  }
  
  public int getFrameSequence () {
    return this.curSequenceGroupIndex;
  }

  // 取的指定动画
	public void startAnimation(int sequence, int loops) {
		// An out-of-range sequence falls back to 0: with 3 sequences the table has 4 entries, so
		// sequence 3 becomes 0.
		if (sequence >= actionframeOffset.length-1) {
			sequence = 0;
		}

		this.frameIndex = 0;
		this.curFrameTime = 0;
		this.curSequenceGroupIndex = sequence;
		startFrameIndex = actionframeOffset[sequence] & 0xFFFF;
		curSequenceStartFrameIndex = startFrameIndex;
		endFrameIndex = actionframeOffset[sequence + 1] & 0xFFFF;
		this.loops = loops;
		this.animationDone = false;

		initFrame();
	}

	// 初始化每一帧,其中k为帧id
	public final void initFrame() {
		// Must run after startFrameIndex changes, since draw uses only startSpriteIndex and
		// endSpriteIndex.
		int k = (0xFF & frames[startFrameIndex * 26] | (0xFF & frames[startFrameIndex * 26 + 1]) << 8) & 0x1FFF;
		if (k == 0x1FFF) {
			// 特殊帧：跳转到当前序列中指定的帧
			startFrameIndex = (this.actionframeOffset[this.curSequenceGroupIndex]&0xFFFF) + (0xFF & frames[startFrameIndex * 26 + 2]);
			// Follows the jump once; the target is read from byte 2 relative to the sequence
			// start, and a jump that lands on another jump is not followed again.
			k = (0xFF & frames[startFrameIndex * 26] | (0xFF & frames[startFrameIndex * 26 + 1]) << 8) & 0x1FFF;
		}

		// Selects this frame id's parts through the prefix table.
		startSpriteIndex = framespriteOffset[k] & 0xFFFF;

		endSpriteIndex = framespriteOffset[k + 1] & 0xFFFF;

		drawIndex = startSpriteIndex;
		// A duration byte of 0 becomes -1, which tickAnimation treats as a frame that never
		// advances.
		curFrameDelay = (0xFF & frames[startFrameIndex * 26 + 6])
				* DEFAULT_DUR_TIMES;
		if (curFrameDelay == 0) {
			curFrameDelay = -1;
		}
	}

	/**
	 * Tick the animation by the specified amount of time.
	 * @param dt
	 */
	public void tickAnimation(int dt) {
	  // Time is added before the early return, so a frozen frame keeps building up curFrameTime.
	  curFrameTime+= dt;
		// No frame is advanced while the duration is -1 or no sequence or frame is set.
		if (curFrameDelay == -1 || curSequenceGroupIndex == -1 || startFrameIndex == -1)
			return;

		// At most one frame is advanced per call, and the leftover time is carried over by
		// subtracting the delay.
		if (curFrameTime >= curFrameDelay) {// 时间大于帧时间了
			startFrameIndex++;
			// 动画播放到最后一帧在回到最开始帧
			if (startFrameIndex > endFrameIndex-1) {
				// loops above 1 restarts and counts down, 0 or less loops forever, and exactly 1
				// holds on the last frame. For example, loops = 2 plays the sequence twice and
				// then stays on frame end-1.
				if(loops > 1){
				  startFrameIndex = curSequenceStartFrameIndex;
					loops--;
				}else if(loops <= 0){
					startFrameIndex = curSequenceStartFrameIndex;
				}else{
					// Holds the final frame; animationDone stays true from here on.
					startFrameIndex = endFrameIndex-1;
				}
				// Set whenever the end is passed, including on every wrap of an endless loop.
				animationDone = true;
			}
			// Keeps the leftover: a delay of 4 with curFrameTime 5 leaves 1.
			this.curFrameTime -= this.curFrameDelay;
		}
		
		// Clips that remove themselves first release their touch registration and images in onExit
		// and then leave through remove(); other clips refresh their part range.
		if ((removeWhenFinished || aniType == ANITYPE_ONETIME) && animationDone) {
		  //Remove the sprite since its animation is done and it needs to be removed
      onExit();
      remove();
		} else {
      initFrame();
    }
	}

	public boolean isLastFrame() {
	  // True while the current absolute frame is the sequence's last one.
	  return startFrameIndex == endFrameIndex-1;
	}
		
	// 动画播放序列时间完毕
	public boolean animationDone = false;

	/**
	 * Draw the current frame of the MovieClip.
	 * @param canvas
	 */
	@Override
	public void draw(Canvas canvas){
		// Invisible clips are neither drawn nor given a debug box.
		if(!visible) {
		  return;
		}
		
		// Gray uses a saturation-0 filter while inactive. When active, the filter is cleared only
		// if gray mode is on, so a filter set from outside survives when gray mode is off.
		if (isGrayWhenInActive && !active) {
		  //Draw in gray
      colorMatrix.setSaturation(0);
      colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
      paint.setColorFilter(colorMatrixFilter);
    } else if (isGrayWhenInActive) {
      paint.setColorFilter(null);
    }
  	
		boolean usecache = false;
		Canvas cc = null;
		Bitmap cb = null;
		// Rotated or scaled clips are first drawn into an off-screen bitmap the size of the
		// current frame's bound, then transformed as one image.
		if ( rotation != 0 || scaleX != 1.0 || scaleY != 1.0 ) {
		  //Scale or rotate the game objects, needs cache
		  usecache = true;
      // Needs a positive bound width and height for the current frame; the bitmap is recycled at
      // the end of draw.
      cb = Bitmap.createBitmap(actualSpriteBound[startFrameIndex][2], 
          actualSpriteBound[startFrameIndex][3], Bitmap.Config.ARGB_8888);
		  cc = new Canvas(cb);
		}
		
    Canvas target = null;
		if ( usecache ) {
  		target = cc;
		} else {
		  target = canvas;
		}
		
		// White means no background; any other colour fills the whole target, which is the full
		// canvas when no cache is used.
		if ( bgcolor != Color.WHITE ) {
		  target.drawColor(bgcolor);
		}
		
		for (drawIndex = startSpriteIndex; drawIndex < endSpriteIndex; drawIndex++) {
			// 模块ID
			int modID = 0xFF & sprites[drawIndex*9+1] 
			    | (0xFF & sprites[drawIndex*9+2]) << 8
			      | (0xFF & sprites[drawIndex*9+3]) << 16
			      | (0xFF & sprites[drawIndex*9+4]) << 24;
			// Holds the clip-level flip; only flipH sets bits in it, and these bits are toggled
			// into each part's own transform.
			int flag = 0;
			
			// 模块变换
			int setModTrs = 0xFF & sprites[drawIndex*9];
			
			// 图像位置
			int x1 = (0xFF & frames[startFrameIndex*26+2] | frames[startFrameIndex*26+3]<<8) +
			    (0xFF & sprites[drawIndex*9+5] | sprites[drawIndex*9+6]<<8);
			// Frame offset plus part offset, both signed 16-bit, as in loadSprite.
			int y1 = (0xFF & frames[startFrameIndex*26+4] | frames[startFrameIndex*26+5]<<8) +
              (0xFF & sprites[drawIndex*9+7] | sprites[drawIndex*9+8]<<8);
			// flipH sets TRANS_MIRROR, which then negates x1 and toggles the part's mirror bit, so
			// parts that are already mirrored end up unmirrored.
			if (flipH) {
				if ((flag & TRANS_MIRROR) == 0) {
					flag |= TRANS_MIRROR;
				} else {
					flag &= (~TRANS_MIRROR);
				}
			}
			if ((flag & TRANS_MIRROR_ROT180) != 0) { // 镜像反转
				y1 *= -1;
				if((setModTrs & TRANS_MIRROR_ROT180) != 0){
					setModTrs &= (~TRANS_MIRROR_ROT180);
				}else{
					setModTrs |= TRANS_MIRROR_ROT180;
				}
			}
			if ((flag & TRANS_MIRROR) != 0) {
				x1 *= -1;
				if((setModTrs & TRANS_MIRROR) != 0){
				  setModTrs &= (~TRANS_MIRROR);
				}else{
				  setModTrs |= TRANS_MIRROR;
				}
			}
			// Drawn directly, parts go to clip position plus camera offset. In the cache, they are
			// moved so that the frame bound's top-left lands at (0, 0).
			if(!usecache) {
  			x1 += this.x + scene.camera.x;
  			y1 += this.y + scene.camera.y;
			} else {
			  // Subtracting minX and minY puts every part inside the cache bitmap, which measures
			  // width by height.
			  x1 -= this.actualSpriteBound[this.startFrameIndex][0];
        y1 -= this.actualSpriteBound[this.startFrameIndex][1];
			}

			int anchor = 0;
			
			// Four-byte little-endian image index from the module record.
			int imageIndex = 0xFF & modules[modID*12]
			    | (0xFF & modules[modID*12+1]) << 8
			      | (0xFF & modules[modID*12+2]) << 16
			      | (0xFF & modules[modID*12+3]) << 24;
			
			if (flipH) {
			  // 24 is RIGHT | TOP, so flipped parts are anchored on their right edge; TOP moves
			  // nothing in either draw or drawRegion.
			  anchor = 24;
			}
			// Parts whose bitmap is missing are skipped, and the other parts of the frame are
			// still drawn.
			if (images == null || images[imageIndex] == null) {
				// 图片未加载，跳过
				continue;
			}
			

			int x_src = 0xFF & modules[modID*12+4] 
			    | (0xFF & modules[modID*12+5]) << 8;
			int y_src = 0xFF & modules[modID*12+6] 
			    | (0xFF & modules[modID*12+7]) << 8;
			int clipw = 0xFF & modules[modID*12+8] 
			    | (0xFF & modules[modID*12+9]) << 8;
			int cliph = 0xFF & modules[modID*12+10]
			    | (0xFF & modules[modID*12+11]) << 8;
			int srcw = images[imageIndex].getWidth();
			int srch = images[imageIndex].getHeight();
			
			// With no clip size, clipX and clipY trim the left and top and shrink the module. For
			// example, a 32-wide module with clipX = 4 draws 28 pixels starting 4 pixels in.
			if ( clipH == 0 && clipW == 0 ) {
			  //None clip info
	      x_src += clipX;
	      y_src += clipY;
	      clipw -= clipX;
	      cliph -= clipY;
	      x1 += clipX;
	      y1 += clipY;
	    } else {
        //Use clip info
        x_src += clipX;
        y_src += clipY;
        // A non-zero clip size replaces the module size, while the source and destination are
        // still shifted by clipX and clipY.
        if ( clipW != 0) {
          clipw = clipW;
        }
        if (clipH != 0) {
          cliph = clipH;
        }
        x1 += clipX;
        y1 += clipY;
	    }
			
      // drawRegion is needed unless the part is the whole image, untransformed and starting at (0,
      // 0); in that case drawBitmap draws it directly.
      if(x_src != 0 || y_src != 0 || clipw != srcw || cliph != srch || setModTrs != TRANS_NONE){ //裁边
        int ofsx=0, ofsy=0;
        if ((anchor & HCENTER) > 0) {
          // The anchor offsets use the full image size, not the module size.
          ofsx = srcw >> 1;
        }
        if ((anchor & RIGHT) > 0) {
          ofsx = srcw;
        }
        if ((anchor & VCENTER) > 0) {
          ofsy = srch >> 1;
        }
        if ((anchor & BOTTOM) > 0) {
          ofsy = srch;
        }
        
        // destX and destY are computed but not passed on; drawRegion receives the same values
        // minus the source origin.
        int destX = x1-ofsx;
        int destY = y1-ofsy;
        
        // The matrix is shared with drawRegion, which resets it for every part, so it holds
        // nothing between parts.
        matrix.reset();
        // The destination has x_src and y_src subtracted, so drawing the whole bitmap with that
        // offset puts the source region at (x1 - ofsx, y1 - ofsy), and drawRegion clips to it.
        drawRegion(images[imageIndex], x_src, y_src, 
            clipw, cliph,
            setModTrs, (x1-ofsx)-x_src, (y1-ofsy)-y_src, target, anchor);
      }else {
        // Whole-image case, drawn with the shared paint so that alpha and the gray filter still
        // apply.
        target.drawBitmap(images[imageIndex], x1, y1, paint);
      }
		}
    
		// Places the cached frame: rotate about the top-centre of the bound, scale, then move the
		// bound's top-left to clip position plus bound offset plus camera.
		if ( usecache ){
		  matrix.reset();
		  
		  if(this.rotation != 0){
        // The pivot is half the bound width at y = 0.
        matrix.postRotate(this.rotation, this.actualSpriteBound[this.startFrameIndex][2]/2, 0);
      }
	    if ( scaleX != 1.0 || scaleY != 1.0 ) {
	      matrix.postScale(scaleX, scaleY);
      }
		  // Translate comes last, so rotation and scale act around the bitmap's own origin and do
		  // not move its position.
		  matrix.postTranslate((float)(this.x 
              + this.actualSpriteBound[this.startFrameIndex][0] + scene.camera.x), 
            (float)(this.y 
              + this.actualSpriteBound[this.startFrameIndex][1] + scene.camera.y));
		  canvas.drawBitmap(cb, matrix, paint);
		  // The cache bitmap is created and recycled within each draw call.
		  cb.recycle();
		}
		
		// Debug builds outline the collision box in blue on the real canvas, outside any cache
		// transform.
		if (Director.DEBUG) {
			//画精灵碰撞盒
			Paint p;
			p = new Paint();
			p.setColor(Color.BLUE);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawRect(this.getCollisionRectF(), p);
		}
	}

	/**
	 * Draw the region of the sprite.
	 * @param image_src
	 * @param x_src
	 * @param y_src
	 * @param width
	 * @param height
	 * @param transform
	 * @param x_dest
	 * @param y_dest
	 * @param g
	 * @param anchor
	 */
	public void drawRegion(Bitmap image_src, int x_src, int y_src,
    int width, int height,
		int transform, int x_dest, int y_dest, Canvas g, int anchor) {
		// Moves the destination to honour VCENTER or BOTTOM and RIGHT or HCENTER, using the region
		// size; VCENTER wins over BOTTOM and RIGHT over HCENTER.
		if ((anchor & VCENTER) != 0) {
			y_dest -= height / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y_dest -= height;
		}

		if ((anchor & RIGHT) != 0) {
			x_dest -= width;
		} else if ((anchor & HCENTER) != 0) {
			x_dest -= width / 2;
		}

		// save and restore keep the clip rectangle set below from affecting later drawing on the
		// same canvas.
		g.save();
		RectF rect = null;
		matrix.reset();
		int dist;
		// Each case maps the bitmap, turned about the region centre, so that the region lands at
		// its destination; clipRect then limits drawing to that mapped region.
		switch (transform) {
		case TRANS_NONE:
			rect = new RectF(x_src,y_src,x_src+width,y_src+height);
			break;
		case TRANS_MIRROR:
	    rect = new RectF(x_src,y_src,x_src+width,y_src+height);
      // Horizontal flip about the region centre.
      matrix.postScale(-1, 1, width/2, height/2);
			break;
		case TRANS_MIRROR_ROT180:
      rect = new RectF(x_src,y_src,x_src+width,y_src+height);
      matrix.postScale(-1, 1, width/2, height/2);
      matrix.postRotate(180, width/2, height/2);
			break;
		case TRANS_ROT180:
      rect = new RectF(x_src,y_src,x_src+width,y_src+height);
		  matrix.postRotate(180, width/2, height/2);
			break;
		case TRANS_MIRROR_ROT270:
	    // Quarter-turn cases swap the rectangle's axes, so the clip area has the rotated shape.
	    rect = new RectF(y_src,x_src,y_src+height,x_src+width);
	    matrix.postRotate(90, width/2, height/2);
      // After a 90-degree turn about the centre, half the difference between height and width is
      // shifted back; for example, width 10 and height 30 give 10.
      dist = (height-width)/2;
      matrix.postTranslate(-dist, -dist);
			break;
		case TRANS_ROT90:
      rect = new RectF(y_src,x_src,y_src+height,x_src+width);
      matrix.postRotate(90, width/2, height/2);
      dist = (height-width)/2;
      matrix.postTranslate(-dist, -dist);
      matrix.postScale(-1, 1, width/2, height/2);
			break;
		case TRANS_ROT270:
      rect = new RectF(y_src,x_src,y_src+height,x_src+width);
      matrix.postRotate(270, width/2, height/2);
      dist = (height-width)/2;
      matrix.postTranslate(dist, dist);
      matrix.postScale(-1, 1, width/2, height/2);
			break;
		case TRANS_MIRROR_ROT90:
	    rect = new RectF(y_src,x_src,y_src+height,x_src+width);
	    matrix.postRotate(270, width/2, height/2);
      dist = (height-width)/2;
      matrix.postTranslate(dist, dist);
			break;
		default:
			break;
		}
		// Applied last, so the transform cases work in region coordinates before the region is
		// moved into place.
		matrix.postTranslate(x_dest,  y_dest);
		matrix.mapRect(rect);
		// The mapped source rectangle becomes the visible area, so only the module region of the
		// larger bitmap shows.
		g.clipRect(rect);
		g.drawBitmap(image_src, matrix, paint);
		// Pairs with save above and removes the clip rectangle.
		g.restore();
	}

  @Override
  public boolean ccTouchesBegan(MotionEvent event) {
    // Inactive or hidden clips never take a touch.
    if(!active || !visible){
      return false;
    }
    // Hit box in the same coordinates as the collision getters: clip position plus a frame offset
    // that includes the camera.
    Rect collisionBox = 
      new Rect(this.x + getCollisionX(), 
           this.y + getCollisionY(),
          this.x + getCollisionX() + getCollisionWidth(), 
          this.y + getCollisionY() + getCollisionHeight());
    
    // Rect.contains includes the left and top edges and excludes the right and bottom ones.
    if ( collisionBox.contains((int)event.getX(), (int)event.getY()) ) {
      //Point hit
      if (aniType == ANITYPE_BUTTON) {
        //Change to pushed state
        if ( this.actionNum >= 2 ) {
          // Pressed look for a button; sequence 0 is restored on release.
          setFrameSequence(1);
        }
      }
      if ( aniType == ANITYPE_TOGGLE_BUTTON ) {
        if ( this.actionNum >= 4 ) {
          // Sequences 0 and 1 are the first state's normal and pressed looks, and 2 and 3 are the
          // second state's.
          if ( this.curSequenceGroupIndex < 2 ) {
            //Pushed in the first state
            setFrameSequence(1);
          } else {
            //Pushed in the second state
            setFrameSequence(3);
          }
        }
      }
      
      // The begin script runs on press, before the clip is recorded as the touch owner.
      if ( bindscriptId_touchbegin > 0 ) {
        scene.runScript(this, bindscriptId_touchbegin);
      }
      // Static, so one value is shared by all clips; onExit and a release inside the box clear it.
      touchedBeginSprite = this;
      return true;
    }
    return false;
  }

  /**
   * Stores the start touch sprite.
   */
  public static MovieClip touchedBeginSprite = null;
  
  @Override
  public boolean ccTouchesCancelled(MotionEvent event) {
    // Cancel is never consumed, whatever the clip's state.
    if(!active || !visible){
      return false;
    }
    return false;
  }

  @Override
  public boolean ccTouchesEnded(MotionEvent event) {
    if(!active || !visible){
      return false;
    }
    // A button that was pressed returns to sequence 0 even when the release lands outside it. A
    // toggle button here restores its own unpressed look for its current state.
    if (touchedBeginSprite != null) {
      if (touchedBeginSprite.aniType == ANITYPE_BUTTON && touchedBeginSprite.actionNum >= 2) {
        touchedBeginSprite.setFrameSequence(0);
      } else if (aniType == ANITYPE_TOGGLE_BUTTON) {
        if ( this.actionNum >= 4 ) {
          if ( this.curSequenceGroupIndex < 2 ) {
            //Released in the first state
            setFrameSequence(0);
          } else {
            //Released in the second state
            setFrameSequence(2);
          }
        }
      }
    }
    // Scripts run and state changes happen only when the release lands inside this clip's box.
    Rect collisionBox = 
      new Rect(this.x + getCollisionX(), 
           this.y + getCollisionY(),
          this.x + getCollisionX() + getCollisionWidth(), 
          this.y + getCollisionY() + getCollisionHeight());
    
    if ( collisionBox.contains((int)event.getX(), (int)event.getY()) ) {
      //Point is contained.
      if (bindscriptId_touchend > 0) {
        scene.runScript(this, bindscriptId_touchend);
      }
      // A toggle flips only when the press began on a toggle button: first state goes to 2, second
      // state goes to 0.
      if (touchedBeginSprite != null && touchedBeginSprite.aniType == ANITYPE_TOGGLE_BUTTON) {
        if ( touchedBeginSprite.actionNum >= 4 ) {
          if ( touchedBeginSprite.curSequenceGroupIndex < 2 ) {
            //Toggle to the second state
            touchedBeginSprite.setFrameSequence(2);
            // setFrameSequence has already set this index; it is assigned again here.
            touchedBeginSprite.curSequenceGroupIndex = 2; 
          } else {
            //Toggle to the first state
            touchedBeginSprite.setFrameSequence(0);
            touchedBeginSprite.curSequenceGroupIndex = 0;
          }
        }
      }
      // A release inside the box ends the touch; a release outside keeps touchedBeginSprite for
      // other delegates.
      touchedBeginSprite = null;
      return true;
    }
    return false;
  }

  @Override
  public boolean ccTouchesMoved(MotionEvent event) {
    if(!active || !visible){
      return false;
    }
    return false;
  }

  /**
   * The method is invoked when the Scene visits the Sprite.
   * It draws the current frame and ticks the animation.
   * @param g
   */
  @Override
  public void visit(Canvas g) {
    // Draws before ticking, so a new frame shows on the next visit. Each visit counts as one tick
    // of frame duration.
    draw(g);
    tickAnimation(1);
  }
  
  public void registerWithTouchDispatcher() {
    // Uses eventPriority, so it has to be set before onEnter registers the clip.
    TouchDispatcher.sharedDispatcher().addDelegate(this, eventPriority);
  }
  
  public void unregisterWithTouchDispatcher() {
    TouchDispatcher.sharedDispatcher().removeDelegate(this);
  }
  
  /**
   * When the MovieClip enters the scene, it enables the touch event processing
   * when it is a button or has touch scripts.
   */
  @Override
  public void onEnter() {
    // Only buttons and clips with a touch script listen for touches.
    if (aniType == ANITYPE_BUTTON || aniType == ANITYPE_TOGGLE_BUTTON
        || bindscriptId_touchend > 0 || bindscriptId_touchbegin > 0) {
      registerWithTouchDispatcher();
    }
  }
  
  /**
   * Default implementation for sprite onExit() phase
   */
  @Override
  public void onExit() {
    // Also called by tickAnimation before remove(); it clears the scene, the user data and the
    // shared touch owner.
    this.unregisterWithTouchDispatcher();
    touchedBeginSprite = null;
  	this.scene = null;
  	this.userdata.clear();
  	//Release the bitmaps
  	if (imageIds != null) {
  	  int size = imageIds.length;
      for (int i = 0; i < size; i++) {
        // Balances the retain calls made in loadSprite and cloneSprite, one per id.
        assetManager.release(resPath, imageIds[i]);
      }
      imageIds = null;
    }
  	this.images = null;
  }

  /**For Debugging use**/
  public Bitmap[] getInternalImages() {
    return images;
  }
  
  @Override
  public int getAlpha() {
    return alpha;
  }

  @Override
  public void setAlpha(int alpha) {
    this.alpha = alpha;
    // The alpha is copied into the paint, which every part and the cache bitmap are drawn with.
    if ( paint != null ) {
      paint.setAlpha(alpha);
    }
  }

  public void setPaint(Paint p) {
    // Replaces the shared paint; later alpha and gray settings go to the new paint, while the old
    // paint's settings are not carried over.
    this.paint = p;
  }
  
}
