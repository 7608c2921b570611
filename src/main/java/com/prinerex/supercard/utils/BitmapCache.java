/*
 * Keeps decoded bitmaps in one shared map of soft references, so the garbage collector can reclaim
 * them when memory runs low. Keys are a URL suffix, a boxed resource ID, or a file path joined
 * with a flag. A lookup returns the cached bitmap while its reference still holds one; otherwise
 * it decodes or downloads the bitmap and caches it again. Cleared references arrive on the queue
 * and are removed from the map before each insert.
 */
package com.prinerex.supercard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.R;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * BitmapCache与加载有关的函数
 * 
 */
public class BitmapCache {
	private ReferenceQueue<Bitmap> q;
    private Hashtable<Object, MySoftRef> hashRefs;
    private static BitmapCache cache;

    private BitmapCache() {
	hashRefs = new Hashtable<Object, MySoftRef>();
	q = new ReferenceQueue<Bitmap>();
    }

    public static BitmapCache getInstance() {
	if (cache == null)
	    cache = new BitmapCache();
	return cache;
    }

    private class MySoftRef extends SoftReference<Bitmap> {
	/**
	 * Stores the map key so that a cleared reference taken from the queue can remove its own
	 * entry.
	 */
	private Object _key = 0;

	public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, Object key) {
	    super(bmp, q);
	    _key = key;
	}
    }

    /**
     * 向缓存中加入新缓存的对象
     */
    private void addCacheBitmap(Bitmap bmp, Object key) {
	if(key != null) {
	    cleanCache();
	    MySoftRef ref = new MySoftRef(bmp, q, key);
	    hashRefs.put(key, ref);
	}
    }
    
    /**
     * 取得网络图片
     */
	public Bitmap getBitmap(Context context, String bitmapUrl) {
		Bitmap bmp = null;
		if (hashRefs.containsKey(bitmapUrl)) {
			MySoftRef ref = hashRefs.get(bitmapUrl);
			bmp = ref.get();
		}
		if (bmp == null) {

			// On a miss, the image is fetched from the server base URL plus the given path. If
			// that fails, the default background is cached under this URL instead, so later
			// lookups return it until it is collected.
			bmp = Utils.getNetImage(MyApplication.IMAGE_URL + bitmapUrl);
			if (bmp == null) {
				bmp = BitmapCache.getInstance().getBitmapById(
						MyApplication.getContext(),
						R.drawable.default_background, 1);
			}
			addCacheBitmap(bmp, bitmapUrl);
		}

		return bmp;
	}

   /**
    * 根据资源ID加载图片
    */
    public Bitmap getBitmapById(Context context, int resId, int opsSize) {
	Bitmap bmp = null;
	// The int ID is boxed to an Integer key, which never equals a String key.
	if (hashRefs.containsKey(resId)) {
	    MySoftRef ref = hashRefs.get(resId);
	    bmp = ref.get();
	}

	if (bmp == null) {
	    BitmapFactory.Options ops = new BitmapFactory.Options();
	    // An inSampleSize of 2 decodes at half the width and height, which is a quarter of the
	    // pixels; 1 keeps full size.
	    ops.inSampleSize = opsSize;
	    bmp = BitmapFactory.decodeStream(
		    context.getResources().openRawResource(resId), null, ops);
	    addCacheBitmap(bmp, resId); 
	}
	return bmp;
    }
    
    /**
     * 从文件路径中读取图片
     */
    public Bitmap getBitmapByPath(Context context, String path, String flag, int opsSize) {
	Bitmap bmp = null;
	if (path != null && !path.equals("")
		&& hashRefs.containsKey(path + flag)) {
	    MySoftRef ref = hashRefs.get(path + flag);
	    bmp = ref.get();
	    System.out.println("有");
	}
	if (bmp == null) {
	    System.out.println("没有了");
	    BitmapFactory.Options ops = new BitmapFactory.Options();
	    ops.inSampleSize = opsSize;
	    if (path != null && !"".equals(path))
		bmp = BitmapFactory.decodeFile(path, ops);
	    addCacheBitmap(bmp, path + flag);
	}
	return bmp;
    }

    /**
     * 清除缓存
     */
    private void cleanCache() {
	MySoftRef ref = null;
	while ((ref = (MySoftRef) q.poll()) != null) {
	    hashRefs.remove(ref._key);
	}
    }

    /**
     * 清除Cache内的全部内容
     */
    public void clearCache() {
	cleanCache();
	hashRefs.clear();
	// Asks the runtime to collect and finalize the dropped bitmaps now.
	System.gc();
	System.runFinalization();
    }
}
