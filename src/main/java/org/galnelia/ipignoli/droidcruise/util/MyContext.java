package org.galnelia.ipignoli.droidcruise.util;

import android.content.Context;

/**
 * Holds the context that classes without one of their own (notifications) use.
 */
public class MyContext {
	private static MyContext instance;
	private Context context;

	public static void initialize(Context context) {
		instance = new MyContext();
		instance.context = context;
	}

	public static MyContext getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}
}
