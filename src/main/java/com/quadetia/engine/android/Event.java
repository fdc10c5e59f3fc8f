/*
 * Decodes one serialized script event from a byte array and either carries it out at once or keeps
 * its operands for later ticks. The constructor reads a type byte through a DataInputStream, then
 * the operands that type needs; most types act immediately on the scene, the director or a tagged
 * display object and set state to DONE. Delay, scene change, exit, modal pop, script removal and
 * XML view events store operands and finish in tick(), as do back, dialog removal and more-game
 * events, which carry no operands. Decoding errors are caught and printed, leaving state as it was
 * when the error occurred.
 */
package com.quadetia.engine.android;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class Event {

	/** delay for a number of ticks */ 
	public final static int EVT_DELAY = 50;
	/** set the visibility of the defined component */
	public final static int EVT_VISIBLE = 51;
	/** set the clear color of the scene */
	public final static int EVT_SETCLEARCOLOR = 52;
	/** prepare the sounds before they can be used  */
	public final static int EVT_PREPARESOUNDS = 53;
	/** Load the xml view */
	public final static int EVT_LOADXMLVIEW = 54;
	/** move in a new scene */
	public final static int EVT_ANI_MOVEIN_SCENE = 119;
	/** move a display object */
	public final static int EVT_ACTION_MOVETO = 200;
	/** fade a display object */
	public final static int EVT_ACTION_FADE = 201;
	/** translate the scene or a display object */
	public final static int EVT_ACTION_TRANSLATE = 121;
	/** stop all the actions */
	public final static int EVT_REMOVEALLACTION = 122;
	/** pause or resume a scene */
	public final static int EVT_PAUSE = 123;
	
	/** exit the program */
	public final static int EVT_EXIT = 100;
	/** change the scene */
	public final static int EVT_CHANGESCENE = 101;
	/** remove the running script */
	public final static int EVT_REMOVESCRIPT = 102;
	/** stop the actions of the target object */
	public final static int EVT_STOPACTION = 103;
	/** start a sprite action */
	public final static int EVT_SPRITE_ACTION = 104;
	/** call a function, optionally repeated forever */
	public final static int EVT_CALLFUNCTION = 105;
	/** set user data to the target sprite */
	public final static int EVT_SETUSERDATA = 106;
	/** play a sound */
	public final static int EVT_PLAYSOUND = 107;
	/** stop a sound */
	public final static int EVT_STOPSOUND = 108;
	/** set a scene as the modal dialog */
	public final static int EVT_POPSCENE = 109;
	/** Remove the modal dialog */
	public final static int EVT_REMOVEDIALOG = 110;
	/** Control the global sound */
	public final static int EVT_SOUNDCONTROL = 111;
	/** toggle the user defined state */
	public final static int EVT_STATETOGGLE = 112;
	/** toggle the global sound */
	public final static int EVT_SOUNDTOGGLE = 113;
	/** Back button pressed */
	public final static int EVT_BACK = 114;
	/** Set a global integer variable */
	public final static int EVT_GLOBALVAR_INT = 115;
	/** Set a global short variable */
	public final static int EVT_GLOBALVAR_SHORT = 116;
	/** Set a global byte variable */
	public final static int EVT_GLOBALVAR_BYTE = 117;
	/** Set a global boolean variable */
	public final static int EVT_GLOBALVAR_BOOLEAN = 118;
	/** Display google plus more game view */
	public final static int EVT_GPLUS_MOREGAME = 120;
	
	/** Basic lifecycle variables for events*/
	public final static int ACTIVE = 0;
	public final static int DONE = 1;
	public final static int PASS_THROUGH = 2;
	
	private IDirector director;
	
	public Scene scene = null;
	
	public int eventType;
	
	/**
	 * Starts at 0, which equals ACTIVE, because int fields default to zero; a handler moves it to
	 * DONE when the event has finished.
	 */
	public int state;
	
	public int eventIndex;
	
	// The running script of this event
	public int scriptIndex = -1;
	
	/**
	 * Only the arrays a given event type needs are allocated; the rest stay null, so tick() must
	 * only read arrays that its type's constructor branch filled.
	 */
	public byte[] bytes;
	public short[] shorts;
	public int[] ints;
	public String[] strings;
	public boolean[] booleans;
	
	// queued event data
	public byte[][] eventDataQueue;
	
	public Event(IDirector director, Scene scene, byte[] eventData, int eventIndex) {
		this.scene = scene;
		this.director = director;
		this.eventIndex = eventIndex;
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(eventData));
			// read() returns the unsigned type byte 0..255, or -1 on an empty array, which matches
			// no case and falls to default.
			eventType = dis.read();
			switch ( eventType ) {
			case EVT_DELAY:
				// shorts[0] is the target count and shorts[1] a counter starting at 0 that tick()
				// advances.
				shorts = new short[]{dis.readShort(), 0};
				break;
			case EVT_EXIT:
				// The scene is deactivated now; the director is only told to finish on the first
				// tick().
				scene.setActive(false);
				break;
			case EVT_CHANGESCENE:
				shorts = new short[]{dis.readShort()};
				scene.setActive(false);
				break;
			case EVT_POPSCENE:
				scene.setActive(false);
				shorts = new short[]{dis.readShort()};
				break;
			case EVT_REMOVESCRIPT:
				shorts = new short[]{dis.readShort()};
				break;
			case EVT_STOPACTION:{
				byte tagIndex = dis.readByte();
				DisplayObject tagObject = null;
				// A tag index of -1 selects the scene's script object, and any other value looks
				// up the scene's tagged object; the same rule is used by the stop, sprite action,
				// user data and move-to branches.
				if ( tagIndex == -1 ) {
					tagObject = scene.getScriptObject();
				} else {
					tagObject = scene.getTaggedObject(tagIndex);
				}
				if ( tagObject != null ) {
					tagObject.stopAction();
				}
				state = DONE;
				break;
			}
			case EVT_SPRITE_ACTION:{
				byte tagIndex = dis.readByte();
				int actionId = dis.readShort();
				DisplayObject tagObject = null;
				if ( tagIndex == -1 ) {
					tagObject = scene.getScriptObject();
				} else {
					tagObject = scene.getTaggedObject(tagIndex);
				}
				if ( tagObject != null && tagObject instanceof MovieClip ) {
					MovieClip sprite = (MovieClip)tagObject;
					sprite.startAnimation(actionId, 0);
				}
				state = DONE;
				break;
			}
			case EVT_CALLFUNCTION:{
				String fun = dis.readUTF();
				// Only a byte equal to 1 makes the call repeat forever; any other value runs it
				// once.
				final boolean repeatable = dis.readByte() == 1 ? true : false;
				strings = new String[] { fun };
				booleans = new boolean[]{repeatable};
				if ( repeatable ) {
					Action action = RepeatForever.action( CallFunc.action(director, fun) );
					// The tag is the function name's hashCode, so the same name always produces
					// the same action tag.
					action.setTag(fun.hashCode());
					scene.setAction(action);
				} else {
					Action action = CallFunc.action(director, fun);
					action.setTag(fun.hashCode());
					scene.setAction(action);
				}
				state = DONE;
				break;
			}
			case EVT_SETUSERDATA:{
				byte tagIndex = dis.readByte();
				String key = dis.readUTF();
				int val = dis.readInt();
				DisplayObject tagObject = null;
				if ( tagIndex == -1 ) {
					tagObject = scene.getScriptObject();
				} else {
					tagObject = scene.getTaggedObject(tagIndex);
				}
				if ( tagObject != null && tagObject instanceof MovieClip ) {
					MovieClip sprite = (MovieClip)tagObject;
					sprite.setUserdata(key, val);
				}
				state = DONE;
				break;
			}
			case EVT_VISIBLE:{
				// Unlike the other branches, this tag is a short, negative values are ignored
				// rather than meaning the script object, and a missing object is silently skipped.
				int tag = dis.readShort();
				boolean z = dis.readByte()==1;
				if ( tag >= 0 ) {
					DisplayObject o = scene.getTaggedObject(tag);
					if ( o != null ) {
						o.setVisible(z);
					}
				}
				state = DONE;
				break;
			}
			case EVT_SETCLEARCOLOR:{
				director.setBgColor(dis.readInt());
				state = DONE;
				break;
			}
			case EVT_PREPARESOUNDS:{
				// Length-prefixed payload: a short length followed by that many bytes; a negative
				// length throws NegativeArraySizeException, which the catch below prints.
				byte[] b = new byte[dis.readShort()];
				dis.read(b);
				director.prepareSounds(b);
				state = DONE;
				break;
			}
			case EVT_LOADXMLVIEW:{
				shorts = new short[]{dis.readShort(), dis.readShort()};
				ints = new int[]{dis.readInt()};
				break;
			}
			case EVT_PLAYSOUND:{
				byte index = dis.readByte();
				final boolean repeat = dis.readByte() ==1 ? true : false;
				director.playSound(index, repeat);
				state = DONE;
				break;
			}
			case EVT_STOPSOUND:{
				dis.readByte();
				director.stopSound();
				state = DONE;
				break;
			}
			case EVT_SOUNDCONTROL:{
				final boolean on = dis.readByte() == 1 ? true: false;
				// The sound resumes only when switching from off to on, and stops when switched
				// off; on to on leaves it playing.
				if ( SoundManager.soundOn == false && on == true ) {
					director.resumeSound();
				} else if ( on == false ) {
					director.stopSound();
				}
				SoundManager.soundOn = on;
				state = DONE;
				break;
			}
			case EVT_STATETOGGLE:{
				// Uses the director's running scene, not this event's scene; any current sequence
				// index other than 0 switches back to 0, so the sprite alternates between
				// sequences 0 and 1.
				MovieClip sprite = (MovieClip)director.runningScene().getScriptObject();
				if ( sprite != null ) {
					if ( sprite.curSequenceGroupIndex == 0 ) {
						sprite.setFrameSequence((byte)1);
					} else {
						sprite.setFrameSequence((byte)0);
					}
				}
				state = DONE;
				break;
			}
			case EVT_SOUNDTOGGLE:{
				// Flips the global sound flag, stopping playback before clearing it and setting it
				// before resuming.
				if ( SoundManager.soundOn ) {
					director.stopSound();
					SoundManager.soundOn = false;
				} else {
					SoundManager.soundOn = true;
					director.resumeSound();
				}
				state = DONE;
				break;
			}
			case EVT_GLOBALVAR_INT:{
				byte intid = dis.readByte();
				int intval = dis.readInt();
				director.setInt(intid, intval);
				state = DONE;
				break;
			}
			case EVT_GLOBALVAR_SHORT:{
				byte shortid = dis.readByte();
				short shortval = dis.readShort();
				director.setShort(shortid, shortval);
				state = DONE;
				break;
			}
			case EVT_GLOBALVAR_BYTE:{
				byte byteid = dis.readByte();
				byte byteval = dis.readByte();
				director.setByte(byteid, byteval);
				state = DONE;
				break;
			}
			case EVT_GLOBALVAR_BOOLEAN:{
				byte boolid = dis.readByte();
				boolean val = dis.readByte() == 1 ? true : false;
				director.setBoolean(boolid, val);
				state = DONE;
				break;
			}
			case EVT_ANI_MOVEIN_SCENE:{
				// Unlike EVT_CHANGESCENE, the new scene is loaded and pushed immediately instead
				// of on the next tick.
				final byte sceneid = dis.readByte();
				float f = (float)(dis.readByte() * 0.1);
				scene.setActive(false);
				Scene inscene = AssetManager.sharedAssetManager().getSceneFromStream(director, sceneid);
				director.pushScene(inscene);
				state = DONE;
				break;
			}
			case EVT_ACTION_TRANSLATE:{
				bytes = new byte[]{dis.readByte()};
				// The six ints are passed to TranslateAction in the order 1, 2, 3, 4, 0, 5, and
				// ints[1] and ints[3] also set the starting x and y right away.
				ints = new int[]{dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(),dis.readInt()};
				if( bytes[0] == -1) {
					//translate whole scene
					Scene target = scene;
					target.camera.x=ints[1];
					target.camera.y=ints[3];
					
					TranslateAction action = new TranslateAction(ints[1], ints[2], ints[3], ints[4], ints[0], ints[5]);
					target.setAction( action );
				}else
				{
					// The target comes from the director, not from this scene; if none is found,
					// setPosition throws inside the try, the catch prints it and state is left
					// unchanged.
					DisplayObject target = director.getTaggedObject(bytes[0]);
					//translate given index
					target.setPosition(ints[1], ints[3]);
					
					TranslateAction action = new TranslateAction(ints[1], ints[2], ints[3], ints[4], ints[0], ints[5]);
					target.setAction( action );
				}
				state = DONE;
				break;
			}
			case EVT_REMOVEALLACTION:{
				// Called without a target, so removal is not limited to this event's scene.
				ActionManager.sharedManager().removeAllActions();
				state = DONE;
				break;
			}
			case EVT_PAUSE:{
				final boolean pause = dis.readByte() == 1;
				director.pause(pause);
				state = DONE;
				break;
			}
			case EVT_ACTION_MOVETO:{
				final byte tagIndex = dis.readByte();
				final byte type = dis.readByte();
				int atime = dis.readShort();
				int delay = dis.readShort();
				
				DisplayObject tagObject = null;
				if ( tagIndex == -1 ) {
					tagObject = scene.getScriptObject();
				} else {
					tagObject = scene.getTaggedObject(tagIndex);
				}
	
				state = DONE;
				break;
			}
			case EVT_ACTION_FADE:{
				bytes = new byte[]{dis.readByte()};
				int from = dis.readInt();
				int to = dis.readInt();
				int duration = dis.readInt();
				// A tag of -1 does nothing here; otherwise the alpha is set to the start value
				// first so the fade begins from it rather than from the current alpha.
				if( bytes[0] != -1) {
					MovieClip target = (MovieClip)director.getTaggedObject(bytes[0]);
					target.getPaint().setAlpha(from);
					AlphaAction action = new AlphaAction(from, to, duration);
					target.setAction(action);
				}
				state = DONE;
				break;
			}
			default:
				break;
			}
			// Reached only when decoding succeeds; an exception skips the close.
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finishes deferred events; types completed in the constructor have no case here, so ticking
	 * them has no effect.
	 */
	public void tick() {
		switch( eventType ) {
		case EVT_DELAY:{
			// The counter must exceed the target, so a delay of 3 counts 0, 1, 2, 3, 4 and sets
			// DONE on the fifth tick.
			if ( shorts[1] > shorts[0] ) {
				state = DONE;
			} else {
				shorts[1]++;
			}
			break;
		}
		case EVT_CHANGESCENE:{
			// The current scene was already deactivated by the constructor; here the scene with id
			// shorts[0] is loaded and pushed.
			Scene inscene = AssetManager.sharedAssetManager().getSceneFromStream(director, shorts[0]);
			director.pushScene(inscene);
			state = DONE;
			break;
		}
		case EVT_EXIT:{
			director.setFinished();
			state = DONE;
			break;
		}
		case EVT_POPSCENE:{
			Scene s = AssetManager.sharedAssetManager().getSceneFromStream(director, shorts[0]);
			// The dialog is attached to the director's running scene, which may differ from this
			// event's scene.
			director.runningScene().addSceneAsModalDialog(s);
			state = DONE;
			break;
		}
		case EVT_REMOVEDIALOG:{
			director.runningScene().removeModalDialog();
			state = DONE;
			break;
		}
		case EVT_BACK:{
			// Back closes an open modal dialog first, deactivating it; only with no dialog does it
			// pop the scene.
			Scene m = director.runningScene().getModalScene();
			if ( m != null ) {
				m.setActive(false);
				director.runningScene().removeModalDialog();
			} else {
				director.popScene();
			}
			state = DONE;
			break;
		}
		case EVT_GPLUS_MOREGAME:{
			director.gplus_moreGame();
			state = DONE;
			break;
		}
		// The operands decoded in the constructor are not consulted here; the event completes on
		// its first tick.
		case EVT_LOADXMLVIEW:{
			state = DONE;
			break;
		}
		case EVT_REMOVESCRIPT:
			scene.removeScript(shorts[0]);
			state = DONE;
			break;
		case EVT_ACTION_MOVETO:
			state = DONE;
			break;
		}
	}

	
}
