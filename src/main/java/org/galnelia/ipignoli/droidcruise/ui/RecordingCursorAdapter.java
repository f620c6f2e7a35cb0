/*
 * Lists recordings from a cursor, binding the type, time and locality columns to an icon view and
 * two text views through a custom binder.
 */
package org.galnelia.ipignoli.droidcruise.ui;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.galnelia.ipignoli.droidcruise.R;
import org.galnelia.ipignoli.droidcruise.recording.Recording;
import org.galnelia.ipignoli.droidcruise.util.MyDateFormat;

public class RecordingCursorAdapter extends SimpleCursorAdapter {

    public RecordingCursorAdapter(Activity context,
	    int layout, Cursor c,
	    int viewIcon, int viewDate, int viewLocality) {

	super(context, layout, c,
		new String[] { "type", "time", "locality" },
		new int[] { viewIcon, viewDate, viewLocality });

	// Each matched column returns true so the adapter skips its default binding; any other column
	// returns false and falls back to it.
	setViewBinder(new ViewBinder() {
	    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = false;

		if (columnIndex == cursor.getColumnIndex("type")) {
		    // The cursor must also carry a sent column; 0 picks the plain icon, any other value
		    // the sent variant.
		    int sent = cursor.getInt(cursor.getColumnIndex("sent"));

		    switch(cursor.getInt(columnIndex)) {
		    case Recording.TUTOR_TYPE:
			((ImageView) view).setImageResource((sent == 0) ?
				R.drawable.ic_list_tutor : R.drawable.ic_list_tutor_sent);
			result = true;
			break;
		    case Recording.RADAR_TYPE:
			((ImageView) view).setImageResource((sent == 0) ?
				R.drawable.ic_list_radar : R.drawable.ic_list_radar_sent);
			result = true;
			break;
		    case Recording.ROUTE_TYPE:
			((ImageView) view).setImageResource((sent == 0) ?
				R.drawable.ic_list_route : R.drawable.ic_list_route_sent);
			result = true;
			break;
		    // An unknown type still returns true, so the image view keeps its previous image.
		    default:
			result = true;
			break;
		    }

		} else if (columnIndex == cursor.getColumnIndex("time")) {
		    ((TextView) view).setText(MyDateFormat.getInstance().format(
			    MyDateFormat.getInstance().createGC(
				    cursor.getLong(columnIndex))));
		    result = true;

		} else  if (columnIndex == cursor.getColumnIndex("locality")) {
		    ((TextView) view).setText(cursor.getString(columnIndex));
		    result = true;
		}  

		return result;
	    }
	});
    }
}
