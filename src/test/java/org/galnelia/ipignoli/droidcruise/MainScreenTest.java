/*
 * Builds DroidCruise under Robolectric after Host.reset and checks its first screen. Routes load
 * and a device id is stored; the tip dialog cycles and can be turned off; the disclaimer can be
 * turned off; a disabled GPS provider leads to the location settings. Unlike DrivingTest, these
 * tests build the activity themselves, so the startup dialogs stay open to be examined.
 */
package org.galnelia.ipignoli.droidcruise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.galnelia.ipignoli.droidcruise.position.MyLocationListener;
import org.galnelia.ipignoli.droidcruise.ui.DisclaimerDialog;
import org.galnelia.ipignoli.droidcruise.ui.TipDialog;
import org.galnelia.ipignoli.droidcruise.util.CommonStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	/**
	 * Returns the last dialog in ShadowDialog's list that is of the given type and still showing,
	 * or null when there is none.
	 */
	private static <T extends Dialog> T shown(Class<T> type) {
		T found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d) && d.isShowing())
				found = type.cast(d);
		return found;
	}

	@Test
	public void startLoadsRoutesAndIdentifiesTheDevice() {
		ActivityController<DroidCruise> controller = Robolectric.buildActivity(DroidCruise.class).setup();
		// Idling runs the queued work, including the route load task, which Host.reset made run on
		// the calling thread.
		Host.idle();
		assertNotNull(controller.get().findViewById(R.id.img_speed_u));
		assertTrue(ShadowToast.showedToast(controller.get().getString(R.string.Route_data_loading_complete)));
		// Three routes are expected from res/raw/routes.
		assertEquals(3, MyLocationListener.getInstance().getRoutes().size());
		// The id is read only after pause, so the test expects the activity to have stored it in
		// CommonStore by then.
		controller.pause();
		String id = (String) CommonStore.getInstance().get("DroidCruise.DeviceID");
		// 36 characters is the length of UUID.toString, the form DeviceIdentifier makes.
		assertEquals(36, id.length());
	}

	@Test
	public void tipsCycleAndOkStoresTheChoice() {
		DroidCruise activity = Robolectric.buildActivity(DroidCruise.class).setup().get();
		Host.idle();
		List<String> tips = Arrays.asList(activity.getResources().getStringArray(R.array.tips));
		TipDialog tip = shown(TipDialog.class);
		// Index of the tip shown first, which need not be zero.
		int first = tips.indexOf(((TextView) tip.findViewById(R.id.txt_tip)).getText().toString());
		// Previous closes this dialog and opens a new one, so the dialog is looked up again.
		tip.getButtonPrevious().performClick();
		assertFalse(tip.isShowing());
		tip = shown(TipDialog.class);
		// Adding size before the modulo wraps from the first tip to the last: with 5 tips and
		// first at 0, (0 + 5 - 1) % 5 is 4.
		assertEquals(tips.get((first + tips.size() - 1) % tips.size()), ((TextView) tip.findViewById(R.id.txt_tip)).getText().toString());
		((CheckBox) tip.findViewById(R.id.chk_tip)).setChecked(false);
		// Next after previous returns to the first tip. The box unticked above is what makes OK
		// store show_tips as false.
		tip.getButtonNext().performClick();
		tip = shown(TipDialog.class);
		assertEquals(tips.get(first), ((TextView) tip.findViewById(R.id.txt_tip)).getText().toString());
		tip.getButtonOK().performClick();
		assertFalse(tip.isShowing());
		assertFalse(Host.preferences().getBoolean("show_tips", true));

		activity.finish();
		// Clears the dialogs recorded so far, so shown() sees only the new activity's dialogs.
		ShadowDialog.reset();
		Robolectric.buildActivity(DroidCruise.class).setup();
		// The new activity reads show_tips as false and opens no tip.
		assertNull(shown(TipDialog.class));
	}

	@Test
	public void iAgreeClosesTheDisclaimerAndStoresTheChoice() {
		Robolectric.buildActivity(DroidCruise.class).setup();
		DisclaimerDialog disclaimer = shown(DisclaimerDialog.class);
		// Sets the do-not-show choice directly, then presses the button that closes the dialog.
		disclaimer.setShowAgain(false);
		disclaimer.getButton().performClick();
		assertFalse(disclaimer.isShowing());
		assertFalse(Host.preferences().getBoolean("show_disclaimer", true));
	}

	@Test
	public void gpsOffOffersTheLocationSettings() {
		// GPS is turned off before the activity is built, so the startup check finds it off.
		shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		DroidCruise activity = Robolectric.buildActivity(DroidCruise.class).setup().get();
		AlertDialog dialog = shown(AlertDialog.class);
		assertEquals(activity.getString(R.string.GPS_is_disabled_do_you_wish_to_activate_it), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the click's handler run and start the settings activity.
		Host.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
