/*
 * Concrete tutorial activity that binds TutorialActivity's fields to the activity_tutorial layout
 * and provides a launcher. onCreate loads the "section" extra before the parent's onCreate, so a
 * deep link can override it, and then sets the content view. Each setContentView overload notifies
 * onViewChanged, which looks up the views, wires the close, OK and next buttons, and then runs
 * base setup, toolbar setup and setupPager in that order. Callers start it through IntentBuilder
 * with a section key.
 */
package net.obrarix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import me.relex.circleindicator.CircleIndicator;

import net.obrarix.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialActivity_ extends TutorialActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current while super.onCreate runs, and the previous one
        // is restored afterwards. Listener registration during creation therefore goes to this
        // instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before super.onCreate so that TutorialActivity's deep-link handling can still
        // overwrite sectionName.
        loadSectionExtra();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content triggers onViewChanged, so the views and pager are ready by the end of
        // onCreate.
        setContentView(R.layout.activity_tutorial);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content overload sends the notification. Whichever one is used, the view fields
        // are rebound and setup runs again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TutorialActivity_.IntentBuilder intentBuilder(Context context) {
        return new TutorialActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed is called here only on SDK levels below 5 and only for the first,
        // unrepeated back press. The key event still continues to the base handler.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.pager));
        pageIndicator = ((CircleIndicator) hasViews.findViewById(R.id.pager_indicator));
        okButton = hasViews.findViewById(R.id.ok);
        closeButton = hasViews.findViewById(R.id.close);
        nextButton = hasViews.findViewById(R.id.next);
        // Each listener is attached only if its view exists in the layout. Close and OK both
        // finish the screen, and next delegates to goToNextPage.
        if (closeButton!= null) {
            closeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TutorialActivity_.this.finish();
                }

            });
        }
        if (okButton!= null) {
            okButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TutorialActivity_.this.finish();
                }

            });
        }
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TutorialActivity_.this.goToNextPage();
                }

            });
        }
        // Order matters: base views are set up first and setupToolbar then installs the
        // toolbar. setupPager runs last because it uses the toolbar and pager and may finish the
        // screen.
        applyToolbarColor();
        setupToolbar();
        setupPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves sectionName unchanged when there are no extras or no "section" key.
     */
    private void loadSectionExtra() {
        Bundle b = getIntent().getExtras();
        if (b!= null) {
            if (b.containsKey("section")) {
                sectionName = b.getString("section");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extra when a new intent is set. The pager is not rebuilt here.
        loadSectionExtra();
    }

    public static final class IntentBuilder
        extends ActivityIntentBuilder<TutorialActivity_.IntentBuilder> {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, TutorialActivity_.class);
        }

        /**
         * Stores the key under "section", the same name loadSectionExtra reads.
         */
        public TutorialActivity_.IntentBuilder section(String section) {
            return super.extra("section", section);
        }

        @Override
        public void startForResult(int requestCode) {
            // With an Activity context, the request code and launch options are passed through.
            // Otherwise a plain startActivity is used and both are dropped.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
