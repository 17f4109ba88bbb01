// Stand-in for BadgeView (small UI library): makes badges.
package com.allenliu.badgeview;

import android.content.Context;

/** Makes badges to set up and bind to a view. */
public class BadgeFactory {

    public static BadgeView create(Context context) {
        return new BadgeView(context, null);
    }
}
