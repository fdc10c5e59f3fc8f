package com.quadetia.engine.android;

import android.graphics.Canvas;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Base node of the display tree */
public class DisplayObject {

	private static final String TAG = "DisplayObject";
	
	public static final int INVALID_TAG = -1;
	
	/**
	 * The x position of the display object
	 */
	public int x;

	/**
	 * The y position of the display object
	 */
	public int y;

	/**
	 * The alpha value of the display object
	 */
	public int alpha;
	
	/**
	 * The width of the display object
	 */
	public int width;

	/**
	 * The height of the display object
	 */
	public int height;
	
	/**
	 * The transform of the display object
	 */
	public Transform transform;

	protected List<DisplayObject> children = null;

	protected DisplayObject parent = null;

	protected boolean visible = true;
	
	protected boolean active = true;

	/**
	 * the tagged children which can be retrieved by tag
	 */
	private HashMap<Integer, DisplayObject> taggedChildren = null;

	protected float rotation = 0f;

	protected float scaleX = 1f;

	protected float scaleY = 1f;
	
	private int tag;
	
	/**
	 * The constructor calls onCreate while children is still null, so the base version visits
	 * nothing. A subclass override runs before that subclass's own field initializers.
	 */
	public DisplayObject() {
	    this.visible = true;
		this.tag = INVALID_TAG;
		this.children = null;
		this.taggedChildren = null;
		onCreate();
	}
	
	public DisplayObject addChild(DisplayObject child) {
	    return addChildAt(child, -1);
	}
	
	/**
	 * get all children
	 * @return
	 */
	public List<DisplayObject> getChildren() {
		return children;
	}
	
	/**
	 * Swaps this object with the last child. The old top child moves into this object's former
	 * slot rather than shifting down one.
	 */
	public void setTop() {
	    if ( parent != null ) {
	        List<DisplayObject> c = parent.getChildren();
	        Collections.swap(c, c.indexOf(this), c.size() - 1);
	    }
	}

	/**
	 * The z-index is the position in the parent's list, or -1 without a parent. visit draws in
	 * list order, so a higher index is drawn later, on top.
	 */
	public int getZIndex() {
	    return parent==null?-1:parent.getChildren().indexOf(this);
	}
	
	/**
	 * A negative or out-of-range index appends. A tag is indexed only as it is when the child is
	 * added, so a later setTag is not seen by getChild. A duplicate tag replaces the earlier map
	 * entry.
	 */
	public DisplayObject addChildAt(DisplayObject child, int index) {
		if ( children == null ) {
			children = Collections.synchronizedList(new ArrayList<DisplayObject>(20));
		}
		synchronized ( children) {
			if ( index >= 0 && index < children.size() ) {
				children.add(index, child);
			} else {
				children.add(child);
			}
		}
		child.parent = this;
		if ( child.tag != INVALID_TAG ) {
			if ( taggedChildren == null ) {
				taggedChildren = new HashMap<Integer, DisplayObject>(4);
			}
			taggedChildren.put(child.tag, child);
		}
		return this;
	}
	
	/**
	 * Set the child at the specific place
	 * @param child
	 * @param index
	 * @return
	 */
	public DisplayObject setChildAt(DisplayObject child, int index) {
		// An index inside the list replaces that slot, detaching the child that was there, and
		// index == size appends. Any other index stores nothing, yet the child still gets this as
		// parent and is still indexed by tag.
		if ( children == null ) {
			children = Collections.synchronizedList(new ArrayList<DisplayObject>(20));
		}
		synchronized ( children) {
			if ( index >= 0 && index < children.size() ) {
				DisplayObject replaced = children.set(index, child);
				replaced.parent = null;
				if ( taggedChildren != null && taggedChildren.get(replaced.tag) == replaced ) {
					taggedChildren.remove(replaced.tag);
				}
			} else if ( index == children.size() ) {
				children.add(child);
			}
		}
		child.parent = this;
		if ( child.tag != INVALID_TAG ) {
			if ( taggedChildren == null ) {
				taggedChildren = new HashMap<Integer, DisplayObject>(4);
			}
			taggedChildren.put(child.tag, child);
		}
		return this;
	}
	
	/**
	 * Remove a certain child object
	 * @param child
	 * @param cleanup
	 */
	public void removeChild(DisplayObject child, boolean cleanup) {
		boolean success = false;
		if( children !=null ) {
			// Cleanup runs before the child is detached. An exception in cleanup or detaching is
			// printed, and the child is still taken out of the list.
			if ( children.contains(child) ) {
				try {
					if ( cleanup ) {
						child.cleanup();
					}
					child.setParent(null);
					if ( taggedChildren != null && taggedChildren.get(child.tag) == child ) {
						taggedChildren.remove(child.tag);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized ( children) {
					success = children.remove(child);
				}
			} else {
				Log.w(TAG, "child is not a real child of children. ");
			}
		}
		Log.i(TAG, "children size: "+(children == null ? 0 : children.size())+", removed: "+success);
	}
	
	/**
	 * Remove a child object with the specific tag id
	 * @param tag
	 * @param cleanup
	 */
	public DisplayObject removeChild(int tag, boolean cleanup) {
		DisplayObject child = getChild(tag);
		if ( child != null ) {
			removeChild(child, cleanup);
		}
		return child;
	}
	
	/**
	 * Remove all the children in this node
	 * @param cleanup true to clean up each child before removing it
	 */
	public void removeAllChildren(boolean cleanup) {
		// Every child is detached under the list lock before the list is cleared. The whole tag
		// index is emptied too.
		if( children !=null ) {
			synchronized ( children) {
				for ( DisplayObject child : children ) {
					if ( cleanup ) {
						child.cleanup();
					}
					child.setParent(null);
				}
				children.clear();
			}
		}
		if ( taggedChildren != null ) {
			taggedChildren.clear();
		}
	}
	
	/**
	 * Get a tagged child sprite object
	 * @param tag
	 * @return
	 */
	public DisplayObject getChild(int tag) {
		// Returns null when nothing has been tagged yet or the tag is unknown.
		return taggedChildren == null ? null : taggedChildren.get(tag);
	}
	
	public int getAlpha() {
		return alpha;
	}
	
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Recurses, so the flag is applied to every descendant, not just this node.
	 */
	public void setActive(boolean active) {
		this.active = active;
		if( children!=null ){
			synchronized ( children ) {
				for ( DisplayObject node : children ){
					node.setActive(active);
				}
			}
		}
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rot) {
		this.rotation = rot;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float sx) {
		this.scaleX = sx;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float sy) {
		this.scaleY = sy;
	}
		
	public void setScale(float s) {
		this.scaleY = this.scaleX = s;
	}
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public void setX(int x) {
	    this.x = x;
	}

	public void setY(int y) {
	    this.y = y;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public DisplayObject getParent() {
		return parent;
	}

	public void setParent(DisplayObject parent) {
		this.parent = parent;
	}

	/**
	 * Does nothing without a parent. onExit runs after the parent link has been cleared and the
	 * subtree cleaned up.
	 */
	public void remove() {
		try {
			if ( parent != null ) {
				parent.removeChild(this, true);
				onExit();
			}
		} catch (Exception e) {
			System.err.println("Failed to remove child.");
			e.printStackTrace();
		}
	}
	
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/** Draw the entire object */
	public void draw(Canvas canvas) {
		
	}
	
	/**
	 * Visit the children in the same sequence as they are added. Also, visit the object itself firstly.
	 * @param canvas
	 */
	public void visit(Canvas canvas) {
		// The node draws before its children, so children appear over it. A hidden node hides its
		// whole subtree. The list lock is held for the whole traversal.
		if ( visible ) {
			draw(canvas);
			if ( children != null ) {
				synchronized ( children) {
					for ( DisplayObject child : children ) {
						child.visit(canvas);
					}
				}
			}
		}
	}
	
	public void cleanup() {
		if ( children != null ) {
			synchronized ( children) {
				for ( DisplayObject child : children ) {
					child.cleanup();
				}
			}
		}
	}
	
	public void scale(float s) {
		this.scaleY = this.scaleX = s;
	}
	
	public void onCreate() {
		if ( children != null ) {
			synchronized ( children ) {
				for ( DisplayObject child : children ) {
					child.onCreate();
				}
			}
		}
	}
	
	/**
	 * Children enter first. The final setActive(true) then reactivates the entire subtree,
	 * overriding any child that deactivated itself.
	 */
	public void onEnter() {
		if ( children != null ) {
			synchronized ( children ) {
				for ( DisplayObject child : children ) {
					child.onEnter();
				}
			}
		}
		setActive( true );
	}
	
	public void onExit() {
		// Deactivation happens before the children exit, the reverse of onEnter.
		setActive( false );
		if ( children != null ) {
			synchronized ( children ) {
				for ( DisplayObject child : children ) {
					child.onExit();
				}
			}
		}
	}
	
	/**
	 * Set an action to the display object.
	 * @param action
	 */
	public void setAction(Action action) {
	    ActionManager.sharedManager().addAction(action, this);
	}
	
	public void stopAction(Action action) {
	    // Only flags the action. It is not removed from ActionManager here.
	    action.removed = true;
	}
	
	public void stopAction(int tag) {
	    ActionManager.sharedManager().removeAction(this, tag);
	}
	
	public void stopAction() {
	    ActionManager.sharedManager().removeAllActions(this);
	}

	public void startAction() {
	}

	@Override
	public String toString() {
	    return "<instance of "+getClass()+"| Tag = "+tag+">";
	}

}
