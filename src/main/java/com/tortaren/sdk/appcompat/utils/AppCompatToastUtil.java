/*
 * Shows toast messages from a resource id, plain text, or a format string with arguments. Every
 * overload ends in the (Context, CharSequence, int) version, which builds and shows the Toast.
 * Overloads without a duration use Toast.LENGTH_SHORT, and the varargs forms run String.format
 * before display.
 */
package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.widget.Toast;

public class AppCompatToastUtil {
	public static void show(Context context, int resourceId) {

		show(context, context.getResources().getText(resourceId), Toast.LENGTH_SHORT);
	}

	/**
	 * A call such as show(ctx, id, Toast.LENGTH_LONG) binds here rather than to the varargs
	 * overloads, because Java picks a fixed-arity match before trying varargs.
	 */
	public static void show(Context context, int resourceId, int duration) {

	    show(context, context.getResources().getText(resourceId), duration);
	}

	public static void show(Context context, CharSequence text) {

	    show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, CharSequence text, int duration) {

	    Toast.makeText(context, text, duration).show();
	}

	/**
	 * getString is used instead of getText because String.format needs a String pattern, so any
	 * styling in the resource is lost.
	 */
	public static void show(Context context, int stringResourceId, Object... args) {

	    show(context, String.format(context.getResources().getString(stringResourceId), args), Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String format, Object... args) {

	    show(context, String.format(format, args), Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int stringResourceId, int duration, Object... args) {

	    show(context, String.format(context.getResources().getString(stringResourceId), args), duration);
	}

	public static void show(Context context, String format, int duration, Object... args) {

	    show(context, String.format(format, args), duration);
	}
}
