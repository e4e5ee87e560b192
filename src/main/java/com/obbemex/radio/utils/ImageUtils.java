/*
 * Supplies window width, dp conversion, default category icons and down-sampled bitmap decoding. A
 * category name becomes an integer through its position in the talk_category_list string array,
 * and that integer is matched against the TALK_CATEGORY constants to choose a drawable. The array
 * order and the constant values must therefore agree. The icon setters hand the chosen drawable to
 * Glide with a cross-fade. decodeSampledBitmapFromResource relies on calculateInSampleSize to pick
 * a power-of-two reduction.
 */
package com.obbemex.radio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageUtils {

	/**
	 * Below API 13 the context is cast to AppCompatActivity and the width comes from
	 * Display.getWidth, so callers there must pass an activity. From API 13 up, the window
	 * service's Display.getSize supplies it. The two conditions together cover every SDK level.
	 */
	@SuppressLint("NewApi")
	public static int getWinWidth(Context mContext) {

		int width = 0;

		Point size = new Point();

		DisplayMetrics outMetrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			
			Display d = ((AppCompatActivity) mContext).getWindowManager().getDefaultDisplay();
			width = d.getWidth();
			
			d.getMetrics(outMetrics);

		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			
			WindowManager winmgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			final Display defaultDisplay = winmgr.getDefaultDisplay();
			defaultDisplay.getMetrics(outMetrics);
			defaultDisplay.getSize(size);
			width = size.x;

		}

		return width;

	}

	/**
	 * applyDimension multiplies dp by the screen density and the cast truncates, so 10 dp at
	 * density 2.625 gives 26.25 and returns 26.
	 */
	public static int dpToPixel(Context context, int dp) {

	    Resources r = context.getResources();
	    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	    return px;

	} 

	/**
	 * The genre's position in talk_category_list is treated as a category constant. A genre
	 * missing from the array yields -1, which keeps the default icon unless some constant equals
	 * -1.
	 */
	public static void setDefaultImageView(ImageView iv, String genre, Context context) {

		int newResId = R.drawable.default_ane;                 //Default icon
		
		List<String> categoryList =new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.talk_category_list)));

		switch (categoryList.indexOf(genre)) {

		case Constants.TALK_CATEGORY_SPORTS:
			newResId = R.drawable.default_sports;
			break;
		case Constants.TALK_CATEGORY_PUBLIC:
			newResId = R.drawable.default_public;
			break;
		case Constants.TALK_CATEGORY_POLITICS:
			newResId = R.drawable.default_politics;
			break;
		case Constants.TALK_CATEGORY_NEWS:
			newResId = R.drawable.default_news;
			break;
		case Constants.TALK_CATEGORY_MUSIC:
			newResId = R.drawable.default_music_talk;
			break;
		case Constants.TALK_CATEGORY_ANE:
			newResId = R.drawable.default_ane;
			break;
		case Constants.TALK_CATEGORY_OTHER:
			newResId = R.drawable.default_others;
			break;
		}

		// Both exception types from Glide are swallowed. A load Glide refuses, such as one for a
		// destroyed activity, leaves the view unchanged instead of crashing.
		try {
			
			Glide.with(context).load(newResId).crossFade(Constants.CROSSFADE_DURATION).into(iv);

		} catch (IllegalArgumentException e) {

		} catch (IllegalStateException e) {

		}

	}
	
	/**
	 * Same mapping and Glide load as the string overload, but the caller passes the category
	 * constant directly, so no resource lookup is needed.
	 */
	public static void setDefaultImageView(ImageView iv, int type, Context context) {

		int newResId = R.drawable.default_ane;                 //Default icon
		
		switch (type) {

		case Constants.TALK_CATEGORY_SPORTS:
			newResId = R.drawable.default_sports;
			break;
		case Constants.TALK_CATEGORY_PUBLIC:
			newResId = R.drawable.default_public;
			break;
		case Constants.TALK_CATEGORY_POLITICS:
			newResId = R.drawable.default_politics;
			break;
		case Constants.TALK_CATEGORY_NEWS:
			newResId = R.drawable.default_news;
			break;
		case Constants.TALK_CATEGORY_MUSIC:
			newResId = R.drawable.default_music_talk;
			break;
		case Constants.TALK_CATEGORY_ANE:
			newResId = R.drawable.default_ane;
			break;
		case Constants.TALK_CATEGORY_OTHER:
			newResId = R.drawable.default_others;
			break;
		}

		try {
			
			Glide.with(context).load(newResId).crossFade(Constants.CROSSFADE_DURATION).into(iv);

		} catch (IllegalArgumentException e) {

		} catch (IllegalStateException e) {

		}

	}
	
	/**
	 * This method is used to return default resource Id for default bitmaps when provided with a category type
	 */
	public static int getDefaultResId(int type) {
		
		// There is no TALK_CATEGORY_ANE case here, but this initial value is the same drawable, so
		// that category still resolves to default_ane as in the setters.
		int newResId = R.drawable.default_ane;                 //Default icon

		switch (type) {

		case Constants.TALK_CATEGORY_SPORTS:
			newResId = R.drawable.default_sports;
			break;
		case Constants.TALK_CATEGORY_PUBLIC:
			newResId = R.drawable.default_public;
			break;
		case Constants.TALK_CATEGORY_POLITICS:
			newResId = R.drawable.default_politics;
			break;
		case Constants.TALK_CATEGORY_NEWS:
			newResId = R.drawable.default_news;
			break;
		case Constants.TALK_CATEGORY_MUSIC:
			newResId = R.drawable.default_music_talk;
			break;
		case Constants.TALK_CATEGORY_OTHER:
			newResId = R.drawable.default_others;
			break;
		}
		
		return newResId;
		
	}

	/**
	 * 
	 * @param type
	 * @param context
	 * 
	 * @return the integer for the category type
	 */
	public static int getCategoryInteger(String type, Context context) {
		
		List<String> categoryList =new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.talk_category_list)));

		// A name absent from the array gets TALK_CATEGORY_ANE instead of -1, so unknown names fall
		// into that category.
		int intType = categoryList.indexOf(type);
		
		if (intType == -1)
			intType = Constants.TALK_CATEGORY_ANE;
		
		return intType;
		
	} 
	
	/**
	 * Returns 1 when the image already fits both limits; otherwise it returns the largest power of
	 * two that keeps both sides at or above the request.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Halving first means the loop tests the next size up before committing to it.
			// Example: 2000 wide by 1000 high with a 500 by 250 request gives halves 1000 and 500.
			// These allow 2, then 4, and stop at 4 because 500/4 = 125 < 250, decoding exactly 500
			// by 250.
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width at least the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight&& (halfWidth / inSampleSize) >= reqWidth) {

				inSampleSize *= 2;

			}

		}

		return inSampleSize;

	}

	/**
	 * The request is half of each measured side, so for an image at least 2 pixels on each side
	 * calculateInSampleSize returns 2. The decode then keeps every second pixel in each direction.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resId) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();//Initialize
		options.inJustDecodeBounds = true;
 
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight without
		// allocating pixels; the second decode below does the real work.
		BitmapFactory.decodeResource(resources, resId, options);

		final int height = options.outHeight;
		final int width = options.outWidth;
		
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, width/2, height/2);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(resources, resId, options);

	}
	
}
