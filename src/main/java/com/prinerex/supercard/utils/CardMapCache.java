package com.prinerex.supercard.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Map;

/***
 * card map cache utils<br>
 * SoftReference Only
 * 
 */
public class CardMapCache {
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static CardMapCache cache;

	/** 缓存Hashtable */

	private Hashtable<Object, MySoftRef> hashRefs;
	/** 垃圾Reference的队列（所引用的对象已经被回收，则将该引用存入队列中） */
	private ReferenceQueue<Map<String, Object>> q;

	/**
	 * 继承SoftReference，使得每一个实例都具有可识别的标识。
	 */

	private class MySoftRef extends SoftReference<Map<String, Object>> {
		/**
		 * Lets cleanCache remove the table entry once the referent has been collected.
		 */
		private Object _key = 0;

		public MySoftRef(Map<String, Object> map, ReferenceQueue<Map<String, Object>> q, Object key) {
			super(map, q);
			_key = key;
		}
	}

	private CardMapCache() {
		hashRefs = new Hashtable<Object, MySoftRef>();
		q = new ReferenceQueue<Map<String, Object>>();
	}

	/***
	 * 取得缓存器实例
	 */

	public static CardMapCache getInstance() {

		if (cache == null) {

			cache = new CardMapCache();
		}

		return cache;
	}

	/**
	 * 以软引用的方式对一个Map进行缓存
	 * */
	private void addCacheMap(Map<String, Object> map, Object key) {

		if (key != null) {
			cleanCache();// 清除垃圾引用
			MySoftRef ref = new MySoftRef(map, q, key);
			hashRefs.put(key, ref);
		}
	}

	/**
	 * 获取缓存的名片数据，如果不存在则加入缓存
	 * */
	public Map<String, Object> getCardMap(Map<String, Object> cardMap) {
		Map<String, Object> map = null;
		// The card map's text is the key, so the table does not hold the map itself, and an
		// equal map stored earlier is returned instead of the argument. A null map throws
		// NullPointerException.
		Object key = cardMap.toString();
		if (hashRefs.containsKey(key)) {
			MySoftRef ref = hashRefs.get(key);
			map = ref.get();
		}

		if (map == null) {
			map = cardMap;
			addCacheMap(map, key);
		}
		return map;
	}

	/**
	 * 清除那些已经被回收的Reference
	 * */

	private void cleanCache() {
		MySoftRef ref = null;
		// Drains every reference the collector has queued since the last call.
		while ((ref = (MySoftRef) q.poll()) != null) {
			hashRefs.remove(ref._key);
		}
	}

	/**
	 * 清除Cache内的全部内容
	 * */

	public void clearCache() {
		cleanCache();
		hashRefs.clear();
		System.gc();
		System.runFinalization();
	}
}
