/*
 * Runs a short paged tutorial for one app section, chosen by a section key. The key comes from an
 * intent extra, or from a "section_name" deep-link parameter read in onCreate, which takes
 * precedence. Once the layout's views are bound, setupPager maps the key to one of three inner
 * adapters, each serving exactly three fixed pages. Page changes toggle the footer buttons so the
 * last page offers only OK, while the next button either advances or closes the screen. The view
 * fields and toolbar must be set before setupToolbar, setupPager, goToNextPage or
 * onPageSelected run.
 */
package net.obrarix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import net.obrarix.R;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.ui.tutorial.page.DetailedPageFragment;
import net.obrarix.ui.tutorial.page.SimplePageFragment;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Section key. setupPager accepts only "sound_detect", "notifications" or "wallpaper". A null
     * key or any other value makes it finish the screen.
     */
    String sectionName;
    /**
     * These view fields are assigned from the layout by the subclass when content is set. They
     * stay null until then.
     */
    ViewPager viewPager;
    CircleIndicator pageIndicator;
    View okButton;
    View nextButton;
    View closeButton;

    /**
     * Assigned only by setupPager. goToNextPage and onPageSelected read it, so they must not run
     * before a section has been set up.
     */
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A pending deep link may choose the section instead of the intent extra
        DeepLinker.getInstance();
        // Null means there is no pending link, and the section taken from the intent extra is
        // kept.
        Map<String, String> linkParams = DeepLinker.getLinkParams(this);
        if (linkParams != null) {
            // The link is cleared only when it carries a section name. A link without one is left
            // uncleared by this screen.
            if (linkParams.get("section_name") != null) {
                DeepLinker.getInstance();
                DeepLinker.clearLink(this);
                try {
                    // Overwrites any value from the intent extra, which the subclass loads before
                    // this onCreate runs.
                    sectionName = linkParams.get("section_name");
                } catch (Throwable th) {
                    Crashlytics.logException(th);
                }
            }
        }
    }

    /**
     * Sets the back arrow before the toolbar is installed as the action bar. The title is set
     * afterwards by setupPager.
     */
    final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
    }

    final void setupPager() {
        // A missing section closes the screen instead of showing an empty pager. The return leaves
        // pagerAdapter unset.
        if (sectionName == null) {
            finish();
            return;
        }

        // A String switch needs a non-null value, which the check above guarantees. Any key
        // without a case closes the screen and leaves pagerAdapter unset.
        switch (sectionName) {
            case "sound_detect":
                pagerAdapter = new SoundDetectPagerAdapter(getSupportFragmentManager());
                toolbar.setTitle(R.string.recognize_song);
                break;
            case "notifications":
                pagerAdapter = new NotificationsPagerAdapter(getSupportFragmentManager());
                toolbar.setTitle(R.string.title_notifications);
                break;
            case "wallpaper":
                pagerAdapter = new WallpaperPagerAdapter(getSupportFragmentManager());
                toolbar.setTitle(R.string.title_wallpapers);
                break;

            default:
                finish();
                return;
        }

        // The adapter is set before the indicator is attached, so the indicator gets a pager that
        // already has its pages. Both the indicator and this activity are registered for page
        // changes, the latter to swap the footer buttons.
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageIndicator);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the toolbar back arrow and closes the tutorial. Every other item goes to the
        // base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    final void goToNextPage() {
        // Example: on page 1 of 3, nextIndex is 2 and the pager moves. On page 2, nextIndex is 3,
        // which equals getCount, so the screen finishes instead.
        int nextIndex = viewPager.getCurrentItem() + 1;
        if (nextIndex < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(nextIndex);
        } else {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With three pages, position 2 is the last one: OK is shown and close and next are hidden.
        // Positions 0 and 1 show close and next and hide OK.
        if (position == pagerAdapter.getCount() - 1) {
            okButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sound-detection pages: a simple first page, then two detailed pages. Only the second page
     * has a subtitle.
     */
    public final class SoundDetectPagerAdapter extends FragmentStatePagerAdapter {
        public SoundDetectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;
            // Positions outside 0..2 throw. This keeps getItem consistent with getCount.
            switch (position) {
                case 0:
                    fragment = SimplePageFragment.builder().image(R.drawable.recognize_1).title(
                            getString(R.string.recognize_title_1))
                            .build();
                    break;

                case 1:
                    fragment = DetailedPageFragment.builder().image(R.drawable.recognize_2).title(
                            getString(R.string.recognize_title_2))
                            .subtitle(getString(R.string.recognize_subtitle_2))
                            .build();
                    break;

                case 2:
                    fragment = DetailedPageFragment.builder().image(R.drawable.recognize_3).title(
                            getString(R.string.recognize_title_3))
                            .build();
                    break;
                default:
                    throw new IllegalArgumentException("position");
            }

            return fragment;
        }

        @Override
        public final int getCount() {
            // Must stay equal to the number of cases in getItem, or the pager would request a
            // position that throws.
            return 3;
        }
    }

    /**
     * Wallpaper pages. The third page has a subtitle and also uses the builder's alternateLayout
     * option.
     */
    public final class WallpaperPagerAdapter extends FragmentStatePagerAdapter {
        public WallpaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = SimplePageFragment.builder().image(R.drawable.wallpaper_1).title(
                            getString(R.string.wallpaper_title_1))
                            .build();
                    break;

                case 1:
                    fragment = DetailedPageFragment.builder().image(R.drawable.wallpaper_2).title(
                            getString(R.string.wallpaper_title_2))
                            .subtitle(getString(R.string.wallpaper_subtitle_2))
                            .build();

                    break;

                case 2:
                    fragment = DetailedPageFragment.builder().image(R.drawable.wallpaper_3).title(
                            getString(R.string.wallpaper_title_3))
                            .subtitle(getString(R.string.wallpaper_subtitle_3))
                            .alternateLayout()
                            .build();
                    break;
                default:
                    throw new IllegalArgumentException("position");
            }

            return fragment;
        }

        @Override
        public final int getCount() {
            return 3;
        }
    }

    /**
     * Notification pages. The middle one is a simple page with an image only and no title.
     */
    public final class NotificationsPagerAdapter extends FragmentStatePagerAdapter {
        public NotificationsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = DetailedPageFragment.builder().image(R.drawable.notifications_1).title(
                            getString(R.string.notifications_title_1))
                            .build();
                    break;

                case 1:
                    fragment = SimplePageFragment.builder().image(R.drawable.notifications_2).build();

                    break;

                case 2:
                    fragment = DetailedPageFragment.builder().image(R.drawable.notifications_3).title(
                            getString(R.string.notifications_title_3))
                            .subtitle(getString(R.string.notification_subtitle_3))
                            .build();
                    break;

                default:
                    throw new IllegalArgumentException("position");
            }

            return fragment;
        }

        @Override
        public final int getCount() {
            return 3;
        }
    }
}
