package org.galnelia.ipignoli.droidcruise.themes;

import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps display keys to drawable resource ids, one map per alert level, and draws values of up to
 * three digits onto ImageViews.
 */
public abstract class Theme {

	protected static class ThemeItem {
		private String key;
		private Integer value;

		protected ThemeItem(String key, Integer value) {
			this.key = key;
			this.value = value;
		}
	}

	public static final int LEVEL_NULL = 0;
	public static final int LEVEL_OK = 1;
	public static final int LEVEL_WARNING = 2;
	public static final int LEVEL_ALERT = 3;

	public Theme(ThemeItem[] images, ThemeItem[] images_ok, ThemeItem[] images_warning, ThemeItem[] images_alert) {
		this.images = loadMap(images);
		this.images_ok = loadMap(images_ok);
		this.images_warning = loadMap(images_warning);
		this.images_alert = loadMap(images_alert);
		this.imageCache = new HashMap<Integer, Integer>();
	}
	
	/** 
	 * The base images of this theme; the level specific maps fall back on it when a key is missing.
	 */
	private Map<String, Integer> images;
	private Map<String, Integer> images_ok;
	private Map<String, Integer> images_warning;
	private Map<String, Integer> images_alert;
	
	private Map<Integer, Integer> imageCache;
	
	/**
	 * Returns the image associated with the specified key.
	 * @param key the key to identify the image
	 * @return the image associated with the key
	 * @throws NullPointerException if the key is not associated with any image
	 */
	public int getValue(String key) {
		return this.getValue(key, Theme.LEVEL_NULL);
	}

	/**
	 * Returns the image associated with the specified key for the given level.
	 * @param key the key to identify the image
	 * @param alertLevel one of the LEVEL_ constants
	 * @return the image associated with the key
	 * @throws NullPointerException if the key is not associated with any image
	 */
	public int getValue(String key, int alertLevel) {
		Map<String, Integer> theTheme = this.images;
		switch (alertLevel) {
			case LEVEL_OK: theTheme = this.images_ok; break;
			case LEVEL_WARNING: theTheme = this.images_warning; break;
			case LEVEL_ALERT: theTheme = this.images_alert; break;
		}
		
		// An alertLevel other than the three LEVEL_ constants also uses the base map. A key in
		// neither map yields null, and unboxing it to int throws NullPointerException.
		return (theTheme.containsKey(key)) ? theTheme.get(key) : this.images.get(key);
	}

	
	/**
	 * Sets the speed value on the ImageViews in the UI.
	 * 
	 * @param view an array of ImageViews (order is significant, right to left)
	 * @param value the speed value (max 3 digits)
	 * @param alertLevel
	 */
	public void setValue(ImageView[] view, long value, int alertLevel) {
		// The negative and 1000-or-more branches write view[0] to view[2] directly, so the array
		// needs at least three entries.
		if (value < 0) { 
			setImage(view[2], this.getValue("-", alertLevel));
			setImage(view[1], this.getValue("-", alertLevel));
			setImage(view[0], this.getValue("-", alertLevel));
		} else {
			if (value >= 1000) { 
				setImage(view[2], this.getValue("m", alertLevel));
				setImage(view[1], this.getValue("a", alertLevel));
				setImage(view[0], this.getValue("x", alertLevel));
			} else {
				for (int i = 0; i < view.length; i++) {
					int mod = ((int) value) % 10;
					// A zero digit is blank when it is not the rightmost and nothing remains above
					// it. Example: 105 shows "5","0","1"; 7 shows "7","empty","empty"; 0 shows "0"
					// and then blanks.
					String v = "empty";
					if (!((i > 0) && (mod == 0) && (mod == value)))
						v = String.valueOf(mod);
					
					setImage(view[i], this.getValue(v, alertLevel));
					value = value / 10;
				}
			}
		}
	}
	
	private Map<String, Integer> loadMap(ThemeItem[] theme) {
		Map<String, Integer> ret = new HashMap<String, Integer>();
		// A duplicate key keeps the last item's image.
		for (ThemeItem t: theme)
			ret.put(t.key, t.value);
			
		return ret;
	}
	
	private void setImage(ImageView view, int imageId) {
		Integer viewId = new Integer(view.getId());
		// Skips setImageResource when the view already shows this image. Entries are keyed by view
		// id, so each view needs its own id.
		if (!imageCache.containsKey(viewId) || imageCache.get(viewId).intValue() != imageId) {
			view.setImageResource(imageId);
			imageCache.put(viewId, new Integer(imageId));
		}
	}

}
