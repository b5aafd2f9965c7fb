package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

/**
 * A drawer toggle that draws the given arrow drawable; it sits in this package to reach the
 * toggle's constructor that takes one.
 */
public class AudikoDrawerToggle extends ActionBarDrawerToggle {

    public AudikoDrawerToggle(Activity activity, Toolbar toolbar, DrawerLayout drawerLayout,
                              AudikoArrowDrawable arrowDrawable, int openDrawerContentDescRes,
                              int closeDrawerContentDescRes) {
        super(activity, toolbar, drawerLayout, arrowDrawable, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
