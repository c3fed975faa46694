/*
 * Shows a long Snackbar anchored to a view, optionally with an action button. The overloads
 * resolve string resource ids through the view's context and all end in one of the two
 * String-based methods. Those methods catch and print any exception from Snackbar.make, such as
 * when no suitable parent view is found.
 */
package com.ixlevia.access.util;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackBarUtil {

    public static void show(View view, String text) {
        try {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(View view, int textId) {
        // getString runs outside the try, so a bad resource id or a null view throws to the
        // caller.
        show(view, view.getContext().getString(textId));
    }

    public static void show(View view, String text, String action, final View.OnClickListener listener) {
        try {
            // setAction hides the button for a null listener, so wrapping the listener keeps the
            // button shown even when listener is null.
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).setAction(action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(View view, int textId, String action, final View.OnClickListener listener) {
        show(view, view.getContext().getString(textId), action, listener);
    }

    public static void show(View view, String text, int actionStringId, final View.OnClickListener listener) {
        show(view, text, view.getContext().getString(actionStringId), listener);
    }

    public static void show(View view, int textId, int actionStringId, final View.OnClickListener listener) {
        show(view, view.getContext().getString(textId), view.getContext().getString(actionStringId), listener);
    }
}
