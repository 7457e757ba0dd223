package app.rate;

import com.garmeno.beautyeditorfree.R;

/**
 * Layout ids inflated by RateApp, taken from the built resources.
 */
public final class Layouts {
	/**
	 * Compiles only while the app has a layout named rate_app_dailog, spelled so.
	 */
	public static final int rate_app_dailog = R.layout.rate_app_dailog;
}
