/*
 * Loads a level from a binary stream and then runs its scripts. load reads the stream in a fixed
 * order: texture header, optional background map, tile properties, the tile map and its layer-set
 * patches, sprite templates cloned into placed objects, meta records, and finally the script
 * table. Placed sprites go onto the main or UI layer. The popup layer holds at most one dialog
 * (tag 998) and one modal dialog (tag 999). Scripts run as chains of Event objects: runScript
 * queues the first event, eventDone builds the next one, and visit ticks the queue once per frame
 * before drawing. onExit empties the queues and drops the loaded data.
 */
package com.quadetia.engine.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Scene extends DisplayObject
{
	
	/**
	 * These are static but assigned in load, so each load overwrites them for every Scene
	 * instance.
	 */
	public static int TILE_INDEX_EMPTY;
	public static int TILE_INDEX_OFFMAP_TOP;
	public static int TILE_INDEX_OFFMAP_SIDE;
	public static int TILE_INDEX_OFFMAP_BOTTOM;
	
	public static final int MAX_NUM_TAG = 20;
	public final static int META_TYPE_TAG = 1;
	
	public final static int PASSABLE = 0;
	public final static int SLOPE_TOP_X_OFFSET = 1;
	public final static int SLOPE = 2;	
	public final static int WALKABLE = 3;
	
	private final static int TAG_BG_COLOR = 0xFFFFFFFF;
	
	private byte[] bgTileMap;
	private int numBgTilesX;
	private int numBgTilesY;
	
	private IDirector director;
	
	public int sceneId;
	public byte[][] tileProps;
	private byte[] tileMap;
	
	private int numTilesX;
	private int numTilesY;
	private int tileMapWidth;
	private int tileMapHeight;
	private int tileWidth;
	private int tileHeight;
	
	private MovieClip[] baseObjectSprites;
	private byte[] baseObjectTypes;
	private byte[][] baseObjectProps;
	private boolean[] baseObjectIsPlatform;
	private byte[] baseObjectCollisionGroup;
	private int[] baseObjectActiveRangeX;
	private int[] baseObjectActiveRangeY;
	
	private short[] gameObjectIndex;
	private short[] gameObjectX;
	private short[] gameObjectY;
	private byte[] gameObjectState;
	private boolean[] gameObjectActivated;
	private byte[] gameObjectExtraParam;
	
	private byte[][][] eventData;
	
	private int[] scriptIds;
    private boolean[] scriptRecursive;
    private int[][] scriptLinks;
	
	private ArrayList<Event> activeEvents;
	private ArrayList<Event> eventsToRemove;
	
	/**
	 * Top and bottom share the empty tile's array object, so writing into any one of the three
	 * changes all three.
	 */
	public static final byte[] emptyProperties = new byte[] {1, 0, 0, 0};
	public static final byte[] offMapTopProperties = emptyProperties;
	public static final byte[] offMapSideProperties = new byte[] {0, 0, 0, 1};
	public static final byte[] offMapBottomProperties = emptyProperties;
	
	private Layer mainLayer = null;
	private Layer uiLayer = null;
	private Layer popupLayer = null;
	
    private boolean isModalDialog = false;
	
	public Camera camera = new Camera();
	
	private HashMap<Integer, MovieClip> taggedSpritesMap = new HashMap<Integer, MovieClip>();
	
	private HashMap<Integer, DisplayObject> scriptObjects = new HashMap<Integer, DisplayObject>();
	public int curScriptId = -1;
	
    public boolean isModalDialog() {
        return isModalDialog;
    }

    public void setModalDialog(boolean isModalDialog) {
        this.isModalDialog = isModalDialog;
    }

    /**
     * The three layers are created once and added as children in the order main, UI, popup; the
     * fields keep pointing at them for the scene's lifetime.
     */
    public Scene(IDirector director)
	{
		this.director = director;
		activeEvents = new ArrayList<Event>(5);
		eventsToRemove = new ArrayList<Event>(2);
		mainLayer = new Layer();
		uiLayer = new Layer();
		popupLayer = new Layer();
		addChild(mainLayer);
		addChild(uiLayer);
		addChild(popupLayer);
	}
	
	/**
	 * Any exception is printed and swallowed, and the partly filled scene is still returned.
	 */
	public Scene load(DataInputStream dis)
	{
		try
		{
		    AssetManager assetManager = AssetManager.sharedAssetManager();
		    
			// Reads and discards the texture header so the stream is positioned at the
			// background-map flag.
			loadSpriteImages(dis);			
		
			boolean hasBgTileMap = dis.readBoolean();
			if(hasBgTileMap)
			{
				numBgTilesX = dis.readShort();
				numBgTilesY = dis.readShort();

				bgTileMap = new byte[numBgTilesX * numBgTilesY];
				dis.readFully(bgTileMap);
			}
			
			// The tile count is one unsigned byte, and the four synthetic tiles take the next
			// indices. For example, 10 tiles gives EMPTY 10, TOP 11, SIDE 12, BOTTOM 13 and a
			// tileProps length of 14.
			int numTiles = dis.read();

			// the four special tile types follow the tiles read from the stream
			TILE_INDEX_EMPTY = numTiles;
			TILE_INDEX_OFFMAP_TOP = TILE_INDEX_EMPTY + 1;
			TILE_INDEX_OFFMAP_SIDE = TILE_INDEX_OFFMAP_TOP + 1;
			TILE_INDEX_OFFMAP_BOTTOM = TILE_INDEX_OFFMAP_SIDE + 1;
			int numSceneTileTypes = TILE_INDEX_OFFMAP_BOTTOM + 1;
			
			tileProps = new byte[numSceneTileTypes][];
						
			for(int i=0; i<TILE_INDEX_EMPTY; i++) 
			{
				int numBytes = dis.read();
				tileProps[i] = new byte[numBytes];
				dis.readFully(tileProps[i]);
			}
			tileProps[TILE_INDEX_EMPTY] = emptyProperties;
			tileProps[TILE_INDEX_OFFMAP_TOP] = offMapTopProperties;
			tileProps[TILE_INDEX_OFFMAP_SIDE] = offMapSideProperties;
			tileProps[TILE_INDEX_OFFMAP_BOTTOM] = offMapBottomProperties;

			numTilesX = dis.readShort();
			numTilesY = dis.readShort();
			
			tileMapWidth = numTilesX * tileWidth;
			tileMapHeight = numTilesY * tileHeight;
			
			tileMap = new byte[numTilesX*numTilesY];
			dis.readFully(tileMap);
			
			// 0xFF marks an empty cell
			for(int i=0; i<tileMap.length; i++) 
			{
				// Stored cells of 0xFF are rewritten to the index of the empty tile, so later
				// lookups into tileProps land on emptyProperties.
				if(tileMap[i]==(byte)0xFF)
				{
					tileMap[i] = (byte)(TILE_INDEX_EMPTY & 0xFF);
				}
			}
			
			// Each layer set patches the same tileMap and rebuilds the baseObject and gameObject
			// arrays. Sprites from every set stay on the layers, but only the last set's arrays
			// remain in the fields.
			int	numLayerSets = dis.read();
			
			for(int layerSetIndex=0; layerSetIndex<numLayerSets; layerSetIndex++)
			{
				// This int is read only to advance the stream.
				dis.readInt();
				int numDiffTiles = dis.readShort();
				
				for(int i=0; i<numDiffTiles; i++)
				{
					int mapIndex = (int) dis.readShort();
					byte tileIndex = dis.readByte();
					tileMap[mapIndex] = tileIndex;
				}
	
				int numUniqueSprites = dis.read();
				MovieClip[] uniqueSprites = new MovieClip[numUniqueSprites];
				
				// Templates are fetched by sprite id. The base objects below point into this array
				// by a one-byte position.
				for (int i = 0; i < numUniqueSprites; i++) {
					short spriteId = dis.readShort();
					uniqueSprites[i] = assetManager.getSGSpriteFromStream(this, spriteId);
				}
	
				int numSprites = dis.readShort();
				baseObjectSprites = new MovieClip[numSprites];
				baseObjectTypes = new byte[numSprites];
				baseObjectProps = new byte[numSprites][];
				baseObjectIsPlatform = new boolean[numSprites];
				baseObjectCollisionGroup = new byte[numSprites];
				baseObjectActiveRangeX = new int[numSprites];
				baseObjectActiveRangeY = new int[numSprites];
			
				byte[] spriteAlignment = new byte[numSprites];
				
				int activeRangeX, activeRangeY;
	
				for(int i=0; i<numSprites; i++)
				{
					int uniqueSpriteIndex = dis.read();
					baseObjectSprites[i] = uniqueSprites[uniqueSpriteIndex];
					spriteAlignment[i] = dis.readByte();
					
					
					// The length byte counts the two active-range bytes as well, so a length of 7
					// leaves 5 property bytes. Each range is masked to unsigned and then scaled by
					// the tile size, so a stored byte of -56 becomes 200 tiles.
					int propLength = dis.read () - 2;
					activeRangeX = (int) dis.readByte();
					activeRangeY = (int) dis.readByte();
					activeRangeX &= 0xFF;
					baseObjectActiveRangeX[i] = activeRangeX * tileWidth;
					activeRangeY &= 0xFF;
					baseObjectActiveRangeY[i] = activeRangeY * tileHeight;
					baseObjectProps[i] = new byte[propLength];
					dis.readFully(baseObjectProps[i]);
				}
	
				int numLayerObjects = dis.readShort();
				gameObjectIndex = new short[numLayerObjects];
				gameObjectX = new short[numLayerObjects];
				gameObjectY = new short[numLayerObjects];
				gameObjectState = new byte[numLayerObjects];
				gameObjectActivated = new boolean[numLayerObjects];
				gameObjectExtraParam = new byte[numLayerObjects];
				byte[] props;
				int initstatus, initframe;
				
				for(int i=0; i<numLayerObjects; i++)
				{
					gameObjectIndex[i] = dis.readShort();
				    // Each placed object clones its base template, so per-object position, frame
				    // and visibility don't affect the shared template.
				    MovieClip sprite = new MovieClip(this);
                    sprite.cloneSprite(baseObjectSprites[gameObjectIndex[i]]);
					gameObjectX[i] = dis.readShort();
					gameObjectY[i] = dis.readShort();
						
					sprite.setPosition(gameObjectX[i], gameObjectY[i]);
					props = baseObjectProps[gameObjectIndex[i]];

					initstatus = -1;
					initframe = -1;
					// Animation type 3 starts at a random sequence and frame. Both variables are
					// set together here, so later they are either both -1 or both set.
					if(sprite.aniType==3)
					{
						initstatus = GameUtils.random(0, sprite.actionNum-1);
						sprite.setFrameSequence(initstatus);
						initframe = GameUtils.random(0, sprite.endFrameIndex-sprite.startFrameIndex-1);
						sprite.setFrame(initframe);							
					}
					
					// Property bytes are positional and each one applies only if present. [0] is
					// visible when 1, [1] is the sequence, [2] is the frame, [3] is the touch-end
					// script if above 0, [4] is a tag if 0 or more, [5] is the event priority if
					// above 0, [6] is the touch-begin script, [7] selects the UI layer when 1, and
					// [8] is a colour. Explicit sequence and frame values override the random ones
					// chosen above.
					if(props.length > 0)
					{
						sprite.setVisible(props[0]==1);
						if(props.length>1) sprite.setFrameSequence(props[1]);
						if(props.length>2) sprite.setFrame(props[2]);
						
                        if (props.length > 3 && props[3] > 0)
                        {
                            sprite.bindscriptId_touchend = props[3];
                        }
						if(props.length>4 && props[4] >= 0) 
						{
							sprite.setTag(props[4]);
							// The tag is also stored in the map so getTaggedObject can find this
							// sprite.
							taggedSpritesMap.put((int)props[4], sprite);
						}
						if(props.length>5 && props[5] > 0) sprite.setEventPriority(props[5]);

						if(props.length>6 && props[6] > 0) 
						{
                            sprite.bindscriptId_touchbegin = props[6];
						}
						// The flag is read during load, so setModalDialog must be called before
						// load for this priority to take effect.
						if(isModalDialog)
	                    {
						    sprite.setEventPriority(-1);
	                    }
						
						// The hook runs before the sprite is attached to a layer.
						postCreateSGSprite(sprite);
						
						if(props.length>7 && props[7] > 0)
						{
						    if(props[7]==1)
						    {
						        uiLayer.addChild(sprite);
						    }
						    else
						    {
						        mainLayer.addChild(sprite);
						    }
						}
						else mainLayer.addChild(sprite);
						
						if(props.length>8 && props[8] > 0)
						{
							// The colour index is 1-based: a stored 1 selects COLOR[0], and 0
							// means no colour.
							sprite.setBgcolor(MovieClip.COLOR[props[8] - 1]);
						}
					}
					else
					{
						// With no property bytes, a sprite that was not randomized starts its
						// animation at sequence 0, frame 0.
						if(initstatus==-1 || initframe==-1)
						{
							sprite.startAnimation(0, 0);
						}
						postCreateSGSprite(sprite);
						mainLayer.addChild(sprite);
					}
				}
			}
			
			// Tag records consume a byte and a short. Any other type consumes only its type byte.
			int numMetaObjects = dis.readShort();
			
			for(int i=0; i<numMetaObjects; i++) 
			{
				int metaObjectType = dis.read();
	
				switch (metaObjectType) 
				{
				case META_TYPE_TAG:
					dis.read();
					
					dis.readShort();
					break;
				default:
					break;
				}
			}
			loadScript(dis);
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		return this;
	}

    /**
     * Renders a half-size RGB_565 snapshot. Width and height are swapped in portrait, and the
     * canvas is scaled by 0.5 so children drawn in source coordinates fit the bitmap. Only the
     * main and UI layers are drawn, so popups are left out.
     */
    public Bitmap getScreenShot() 
    {
        int width = (int) Director.SOURCE_WIDTH/2;
        int height = (int) Director.SOURCE_HEIGHT/2;
        
        if (director.isPortrait()) 
        {
            width = (int) Director.SOURCE_HEIGHT/2;
            height = (int) Director.SOURCE_WIDTH/2;
        }

        Bitmap bitmap =   Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c =   new Canvas(bitmap);
        c.scale(0.5f, 0.5f);
        if (mainLayer.children !=   null ) 
        {
            for (DisplayObject one : mainLayer.children) 
            {
                one.draw(c);
            }
        }
        if (uiLayer.children !=   null ) 
        {
            for (DisplayObject one : uiLayer.children) 
            {
                one.draw(c);
            }
        }
        return bitmap;
    }
	
	/**
	 * Returns only the main layer's children, not the three layers themselves.
	 */
	@Override
	public List<DisplayObject> getChildren()
	{
		return mainLayer.getChildren();
	}
	
	public ArrayList<DisplayObject> getChildren(int layerId)
	{
		return null;
	}
	
	public Layer getLayer(int layerId) {
	    return mainLayer;
	}
	
	public Layer getMainLayer() {
	    return mainLayer;
	}
	
	public void addChildToMainLayer(MovieClip child) {
	    mainLayer.addChild(child);
	}
	
	public void addChildToUILayer(MovieClip child) {
        uiLayer.addChild(child);
    }
	
	/**
	 * Does nothing here. It is public and non-final, so a subclass can override it to adjust each
	 * placed sprite.
	 */
	public void postCreateSGSprite(MovieClip sgsprite)
	{
	}
	
	/**
	 * Returns null for a tag that no sprite registered.
	 */
	public DisplayObject getTaggedObject(int tagIndex) {
		return taggedSpritesMap.get(tagIndex);
	}
	
	public void setTaggedObject(int tagIndex, MovieClip mc) {
		taggedSpritesMap.put(tagIndex, mc);
	}
    
    public void setBgColor(int red, int green, int blue, int alpha)
    {
    }
	
	/**
	 * Consumes an int, a texture-count byte, two bytes, then two bytes per texture, and keeps none
	 * of them. An IOException is printed, and the stream may then be left partway through the
	 * header.
	 */
	public static void loadSpriteImages(DataInputStream din) 
	{
		try 
		{
			din.readInt();
			int numTextures = din.read();
			din.read();
			din.read();
			
            for (int i = 0; i < numTextures; i++) 
            {
            	din.read();
            	din.read();
            }
		} 
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Fills four parallel arrays indexed by script position. Each script is stored as an id short,
	 * a recursive flag, a link count with link id shorts, and an event count with events that each
	 * start with a one-byte size.
	 */
	private void loadScript(DataInputStream dis) throws Exception
	{
		if(dis!=null)
		{
			int numScripts = dis.read();
			eventData = new byte[numScripts][][];
			scriptLinks = new int[numScripts][];
			scriptIds = new int[numScripts];
			scriptRecursive = new boolean[numScripts];
			for(int i=0; i<numScripts; i++) 
			{
				scriptIds[i] = (int)dis.readShort();
				scriptRecursive[i] = dis.readBoolean();
				int numLinks = dis.read();
				scriptLinks[i] = new int[numLinks];
				for(int j=0; j<numLinks; j++) 
				{
					scriptLinks[i][j] = (int)dis.readShort();
				}
				
				int numEvents = dis.read();
				eventData[i] = new byte[numEvents][];
				for(int j=0; j<numEvents; j++) 
				{
					int eventSize = dis.read();
					eventData[i][j] = new byte[eventSize];
					dis.readFully(eventData[i][j]);
				}
			}
		}
	}
	
	/**
	 * A linear search. It returns -1 when the id is absent or no scripts are loaded.
	 */
	public int getScriptIndex(int scriptId) {
		if(scriptIds != null)
		{
			for(int i=0; i<scriptIds.length; i++) {
				if(scriptIds[i] == scriptId) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Remembers the triggering object under the script id; getScriptObject returns it while
	 * curScriptId still holds that id.
	 */
	public void runScript(DisplayObject scriptObject, int scriptId) {
	    scriptObjects.put(scriptId, scriptObject);
	    curScriptId = scriptId;
		startScript(scriptId);
	}
	
	private void startScript(int scriptId) {
		
		try
		{
			int newScriptIndex = getScriptIndex(scriptId);

			// A script starts only if it exists and has at least one event. The first event is
			// built from entry 0 and carries the whole queue so eventDone can advance through it.
			if(newScriptIndex != -1 && newScriptIndex < eventData.length && eventData[newScriptIndex].length > 0)
			{
				Event newEvent = new Event(director, this, eventData[newScriptIndex][0], 0);
				newEvent.eventDataQueue = eventData[newScriptIndex];
				newEvent.scriptIndex = (byte) (newScriptIndex & 0xFF);
				addNewEvent(newEvent);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The branch depends on the new event's state. State 1 has already finished, so the chain
	 * advances without queuing it. State 2 advances the chain and also keeps the event ticking,
	 * but detached from its script so it can't chain again. Any other state is queued, unless
	 * onExit has already set the list to null.
	 */
	public void addNewEvent(Event newEvent) 
	{
		if (newEvent.state == 1) 
		{
			eventDone(newEvent);
		}
		else if (newEvent.state == 2) 
		{
			eventDone(newEvent);
			activeEvents.add(newEvent);
			newEvent.eventDataQueue = null;
			newEvent.scriptIndex = -1;
		}
		else if(activeEvents != null)
		{
			activeEvents.add(newEvent);
			
		}
		
	}
	
	/**
	 * Removes the event, then continues its script. If more entries remain, the next one is built;
	 * for example, index 1 of a three-event queue creates index 2. After the last entry, a
	 * recursive script restarts from entry 0, and otherwise every linked script starts. Through
	 * addNewEvent, a run of instantly finished events completes inside this one call.
	 */
	public void eventDone(Event curEvent)
	{
		if(activeEvents != null)
		{
			activeEvents.remove(curEvent);
			if(curEvent.eventDataQueue!=null)
			{
				if(curEvent.eventIndex < curEvent.eventDataQueue.length-1)
				{
					int nextEventIndex = curEvent.eventIndex+1;
					Event newEvent = new Event(director, this, curEvent.eventDataQueue[nextEventIndex], nextEventIndex);
					newEvent.eventDataQueue = curEvent.eventDataQueue;
					newEvent.scriptIndex = curEvent.scriptIndex;
					addNewEvent(newEvent);
				}
				else if (curEvent.scriptIndex != -1)
				{
					if(scriptRecursive[curEvent.scriptIndex])
					{
						startScript(scriptIds[curEvent.scriptIndex]);
					}
					else
					{
						for(int linkIndex=0; linkIndex<scriptLinks[curEvent.scriptIndex].length; linkIndex++)
						{
							startScript(scriptLinks[curEvent.scriptIndex][linkIndex]);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Events are only marked here. tickEventQueue removes them after its next tick pass, so a
	 * marked event still ticks once more.
	 */
	public void removeScript(int scriptId) {
		int scriptIndex = getScriptIndex(scriptId);
		for(int i=activeEvents.size()-1; i>=0; i--) {
			Event curEvent = activeEvents.get(i);
			if(curEvent.scriptIndex == scriptIndex) {
				eventsToRemove.add(curEvent);
			}
		}
	}
	
	private void tickEventQueue()
	{
		if(activeEvents != null) 
		{
			// The loop runs backward, so removing the current event doesn't skip others. Events
			// appended by eventDone sit above the index and wait until the next frame.
			for (int i = activeEvents.size()-1; i >= 0; i--) {
				Event curEvent = activeEvents.get(i);
					curEvent.tick();
					if (curEvent.state == 1) {
						eventDone(curEvent);
					}
			}
		}
		
		if(activeEvents != null) 
		{
			for(int i=0; i<eventsToRemove.size(); i++) 
			{
				activeEvents.remove(eventsToRemove.get(i));
			}
			eventsToRemove.clear();
		}
	}
	
	@Override
	public void visit(Canvas canvas)
	{	
		// Events advance once per visit, before the children draw.
		tickEventQueue();
		
		super.visit(canvas);
	}
	
	
	public DisplayObject getScriptObject()
	{
	    return scriptObjects.get(curScriptId);
	}
	
	/**
	 * Only one modal may exist at a time. It returns false if tag 999 is taken; otherwise this
	 * scene is deactivated until removeModalDialog.
	 */
	public boolean addSceneAsModalDialog( Scene targetScene )
	{
        boolean isAdded = false;
        if ( popupLayer.getChild(999) == null ) 
        {
            targetScene.setTag(999);
            setActive(false);
            popupLayer.addChild(targetScene);
            targetScene.onEnter();
            isAdded = true;
        }
        return isAdded;
	}
	
	/**
	 * A non-modal dialog under tag 998. This scene stays active.
	 */
	public boolean addSceneAsDialog( Scene targetScene )
	{
	    boolean isAdded = false;
	    if ( popupLayer.getChild(998) == null ) 
	    {
	        targetScene.setTag(998);
	        popupLayer.addChild(targetScene);
	        targetScene.onEnter();
	        isAdded = true;
	    }
	    return isAdded;
	}
	
	public Scene getDialog() {
	    return (Scene) popupLayer.getChild(998);
	}
	
	public Scene getModalScene() {
	    return (Scene) popupLayer.getChild(999);
	}
	
    /**
     * The removed scene gets onExit, and this scene is reactivated only if a modal was actually
     * present.
     */
    public void removeModalDialog()
    {
        DisplayObject obj = popupLayer.removeChild(999, true);
        if ( obj != null ) 
        {
        	obj.onExit();
        	setActive(true);
        }
    }
	
    /**
     * Unlike removeModalDialog, this does not call onExit on the removed dialog.
     */
    public void removeDialog()
    {
    	popupLayer.removeChild(998, true);
    }
	
	/**
	 * Entering a scene runs script id 0, with the scene itself as the script object.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		runScript(this, 0);
	}
	
	@Override
	public void onExit() {
		super.onExit();
		stopAction();
		
		if(activeEvents != null)
		{
			activeEvents.clear();
		}
		if(eventsToRemove != null)
		{
			eventsToRemove.clear();
		}
		// With the lists set to null, addNewEvent and tickEventQueue silently do nothing
		// afterwards.
		activeEvents = null;
		eventsToRemove = null;
		
		// Any open dialogs are removed together with the scene.
		popupLayer.removeChild( 999, true );
		popupLayer.removeChild( 998, true );
		
		parent = null;
		
		if(baseObjectSprites != null)
		{
			for(int i=0, len=baseObjectSprites.length;i<len;i++)
			{
				if(baseObjectSprites[i] != null)
				{
					baseObjectSprites[i].onExit();
					baseObjectSprites[i] = null;
				}
			}
			baseObjectSprites = null;
		}
		
		baseObjectProps = null;
		baseObjectTypes = null;
		baseObjectIsPlatform = null;
		baseObjectCollisionGroup = null;
		baseObjectActiveRangeX = null;
		baseObjectActiveRangeY = null;
		
		gameObjectIndex = null;
		gameObjectX = null;
		gameObjectY = null;
		gameObjectState = null;
		
		eventData = null;
		scriptIds = null;
	    scriptRecursive = null;
	    scriptLinks = null;
	    
	    taggedSpritesMap.clear();
	    
	    scriptObjects.clear();
	    
	    curScriptId = -1;
	}
	
	/**
	 * Two scenes are equal when their sceneId matches, whatever their loaded content.
	 */
	@Override
	public boolean equals(Object other)
	{
		if(other instanceof Scene && ((Scene)other).sceneId == this.sceneId) {
			return true;
		}else {
			return false;
		}
	}

	
}
