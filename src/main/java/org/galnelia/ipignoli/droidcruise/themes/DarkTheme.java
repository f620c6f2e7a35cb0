/*
 * Supplies the dark set of LCD images to Theme, which turns each of the four arrays into a
 * key-to-drawable map, one per alert level, and picks among them when it draws a speed. The keys
 * are the characters Theme.setValue asks for: the digits, "-" for a negative value, "m", "a" and
 * "x" for values of 1000 or more, and "empty" for blank leading positions.
 */
package org.galnelia.ipignoli.droidcruise.themes;

import org.galnelia.ipignoli.droidcruise.R;

public class DarkTheme extends Theme {

	/**
	 * Base set, used for LEVEL_NULL and as the fallback for every level map. It alone holds
	 * "empty", so a blank leading position looks the same at every alert level. For example, the
	 * value 7 on three views puts "7" on view[0] and "empty" from this array on view[1] and
	 * view[2].
	 */
	private static final Theme.ThemeItem[] IMAGES = {
      new Theme.ThemeItem("empty", R.drawable.lcd_dark_empty),
      new Theme.ThemeItem("-", R.drawable.lcd_dark_dash),
      new Theme.ThemeItem("0", R.drawable.lcd_dark_0),
      new Theme.ThemeItem("1", R.drawable.lcd_dark_1),
      new Theme.ThemeItem("2", R.drawable.lcd_dark_2),
      new Theme.ThemeItem("3", R.drawable.lcd_dark_3),
      new Theme.ThemeItem("4", R.drawable.lcd_dark_4),
      new Theme.ThemeItem("5", R.drawable.lcd_dark_5),
      new Theme.ThemeItem("6", R.drawable.lcd_dark_6),
      new Theme.ThemeItem("7", R.drawable.lcd_dark_7),
      new Theme.ThemeItem("8", R.drawable.lcd_dark_8),
      new Theme.ThemeItem("9", R.drawable.lcd_dark_9),
      new Theme.ThemeItem("m", R.drawable.lcd_dark_m),
      new Theme.ThemeItem("a", R.drawable.lcd_dark_a),
      new Theme.ThemeItem("x", R.drawable.lcd_dark_x)
  };

	/**
	 * Used when alertLevel is LEVEL_OK; any key missing here is looked up in IMAGES instead.
	 */
	private static final Theme.ThemeItem[] IMAGES_OK = {
      new Theme.ThemeItem("-", R.drawable.lcd_dark_ok_dash),
      new Theme.ThemeItem("0", R.drawable.lcd_dark_ok_0),
      new Theme.ThemeItem("1", R.drawable.lcd_dark_ok_1),
      new Theme.ThemeItem("2", R.drawable.lcd_dark_ok_2),
      new Theme.ThemeItem("3", R.drawable.lcd_dark_ok_3),
      new Theme.ThemeItem("4", R.drawable.lcd_dark_ok_4),
      new Theme.ThemeItem("5", R.drawable.lcd_dark_ok_5),
      new Theme.ThemeItem("6", R.drawable.lcd_dark_ok_6),
      new Theme.ThemeItem("7", R.drawable.lcd_dark_ok_7),
      new Theme.ThemeItem("8", R.drawable.lcd_dark_ok_8),
      new Theme.ThemeItem("9", R.drawable.lcd_dark_ok_9),
      new Theme.ThemeItem("m", R.drawable.lcd_dark_ok_m),
      new Theme.ThemeItem("a", R.drawable.lcd_dark_ok_a),
      new Theme.ThemeItem("x", R.drawable.lcd_dark_ok_x)
  };

	/**
	 * Used when alertLevel is LEVEL_WARNING, with the same fallback on IMAGES for missing keys.
	 */
	private static final Theme.ThemeItem[] IMAGES_WARNING = {
      new Theme.ThemeItem("-", R.drawable.lcd_dark_warning_dash),
      new Theme.ThemeItem("0", R.drawable.lcd_dark_warning_0),
      new Theme.ThemeItem("1", R.drawable.lcd_dark_warning_1),
      new Theme.ThemeItem("2", R.drawable.lcd_dark_warning_2),
      new Theme.ThemeItem("3", R.drawable.lcd_dark_warning_3),
      new Theme.ThemeItem("4", R.drawable.lcd_dark_warning_4),
      new Theme.ThemeItem("5", R.drawable.lcd_dark_warning_5),
      new Theme.ThemeItem("6", R.drawable.lcd_dark_warning_6),
      new Theme.ThemeItem("7", R.drawable.lcd_dark_warning_7),
      new Theme.ThemeItem("8", R.drawable.lcd_dark_warning_8),
      new Theme.ThemeItem("9", R.drawable.lcd_dark_warning_9),
      new Theme.ThemeItem("m", R.drawable.lcd_dark_warning_m),
      new Theme.ThemeItem("a", R.drawable.lcd_dark_warning_a),
      new Theme.ThemeItem("x", R.drawable.lcd_dark_warning_x)
  };

	/**
	 * Used when alertLevel is LEVEL_ALERT, with the same fallback on IMAGES for missing keys.
	 */
	private static final Theme.ThemeItem[] IMAGES_ALERT = {
      new Theme.ThemeItem("-", R.drawable.lcd_dark_alert_dash),
      new Theme.ThemeItem("0", R.drawable.lcd_dark_alert_0),
      new Theme.ThemeItem("1", R.drawable.lcd_dark_alert_1),
      new Theme.ThemeItem("2", R.drawable.lcd_dark_alert_2),
      new Theme.ThemeItem("3", R.drawable.lcd_dark_alert_3),
      new Theme.ThemeItem("4", R.drawable.lcd_dark_alert_4),
      new Theme.ThemeItem("5", R.drawable.lcd_dark_alert_5),
      new Theme.ThemeItem("6", R.drawable.lcd_dark_alert_6),
      new Theme.ThemeItem("7", R.drawable.lcd_dark_alert_7),
      new Theme.ThemeItem("8", R.drawable.lcd_dark_alert_8),
      new Theme.ThemeItem("9", R.drawable.lcd_dark_alert_9),
      new Theme.ThemeItem("m", R.drawable.lcd_dark_alert_m),
      new Theme.ThemeItem("a", R.drawable.lcd_dark_alert_a),
      new Theme.ThemeItem("x", R.drawable.lcd_dark_alert_x)
  };

	public DarkTheme() {
		// Theme's constructor takes the base, ok, warning and alert sets in this order, so
		// swapping two arguments would show one level's images at another level. A key absent from
		// IMAGES and from the chosen level map makes getValue throw NullPointerException.
		super(DarkTheme.IMAGES, DarkTheme.IMAGES_OK, DarkTheme.IMAGES_WARNING, DarkTheme.IMAGES_ALERT);
	}
	
}
