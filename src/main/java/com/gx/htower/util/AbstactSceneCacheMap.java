/*
 * Keeps one entity per string tag. It creates each entity on first request through the subclass's
 * newObject, hides it and attaches it under the parent entity passed to the constructor. The
 * two-argument getInstance registers a caller-supplied entity instead. warmUp hides every cached
 * entity again.
 */
package com.gx.htower.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.anddev.andengine.entity.IEntity;

public abstract class AbstactSceneCacheMap<T extends IEntity>{

	private static final String TAG = AbstactSceneCacheMap.class.getSimpleName();
	private Map<String,T> items = new HashMap<String,T>();
	
	private IEntity entity;
	
	public AbstactSceneCacheMap(IEntity entity){
		this.entity = entity;
	}
	
	
	/**
	 * 得到一个单例实例
	 * @return
	 */
	public T getInstance(String tag){
		// If newInstance fails it returns null, and that null is stored under the tag. Because
		// containsKey is then true, later calls return null without trying to create the entity
		// again.
		if(!items.containsKey(tag)){
			items.put(tag, newInstance(tag));
		}
		return items.get(tag);
	}
	
	@SuppressWarnings("unchecked")
	public T getInstance(String tag,T entity){
		// The supplied entity is cached as it is, without being hidden or attached to the parent.
		// If the tag is already cached, the existing entity is returned and the argument is
		// ignored.
		if(!items.containsKey(tag)){
			items.put(tag, entity);
		}
		return items.get(tag);
	}
	
	/**
	 * 创建新的实例
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private T newInstance(String tag){
		T t = null;
		try {
			t = newObject(tag);
			t.setVisible(false);
			entity.attachChild(t);
		} catch (Exception e) {
			Log.d(TAG, e.getLocalizedMessage());
			t = null;
		}
		return t;
	}
	
	/*
	 * 隐藏每个对象
	 */
	public void warmUp(){
		Iterator<T> iterator = items.values().iterator();
		while(iterator.hasNext()){
			T t= iterator.next();
			t.setVisible(false);
		}
	}
	
	/**
	 * 实例化对象
	 * @return
	 */
	public abstract T newObject(String tag);
	
}
