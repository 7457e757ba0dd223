package app.rate;

import com.garmeno.beautyeditorfree.R;

/**
 * Colour ids read by RateApp, taken from the built resources.
 */
public final class Colors {
	/**
	 * Compiles only while the app defines a colour named rate_us_color.
	 */
	public static final int rate_us_color = R.color.rate_us_color;
}
