// Stand-in for the maker's base library (com.android.base): drives the up button of the base action bar layout (id base_actionbar_up) in an activity.
package com.android.base.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ActionBarHelper {

    private final View upView;

    ActionBarHelper(View upView) {
        this.upView = upView;
    }

    public static ActivityActionBar create(Activity activity) {
        return new ActivityActionBar(activity);
    }

    public ActionBarHelper setUpIcon(int icon) {
        if (upView instanceof TextView) {
            ((TextView) upView).setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        } else if (upView instanceof ImageView) {
            ((ImageView) upView).setImageResource(icon);
        }
        return this;
    }

    /** Shows the up button and sets what a tap on it does. */
    public ActionBarHelper setUpClickListener(View.OnClickListener listener) {
        if (upView != null) {
            upView.setVisibility(View.VISIBLE);
            upView.setOnClickListener(listener);
        }
        return this;
    }

    /** The action bar of an activity's own layout; without that layout the calls do nothing. */
    public static class ActivityActionBar extends ActionBarHelper {
        ActivityActionBar(Activity activity) {
            super(findUp(activity));
        }

        private static View findUp(Activity activity) {
            int id = activity.getResources().getIdentifier("base_actionbar_up", "id", activity.getPackageName());
            return id == 0 ? null : activity.findViewById(id);
        }
    }
}
