/*
 * Builds a tutorial page on top of SimplePageFragment: the builder stores the image, title,
 * subtitle and layout flag in the arguments, and the view step chooses the layout from the flag
 * and binds the subtitle after the parent has bound the image and title.
 */
package net.obrarix.ui.tutorial.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.obrarix.R;

/**
 * A tutorial page with a picture, a title and a subtitle; the alternate layout puts the text above
 * the picture.
 */
public class DetailedPageFragment extends SimplePageFragment {

    public static DetailedBuilder builder() {
        return new DetailedBuilder();
    }

    /**
     * A page built without alternateLayout() has no "alternate" key, which reads as false and
     * gives the normal layout.
     */
    @Override
    protected int getLayout() {
        return getArguments().getBoolean("alternate") ? R.layout.fragment_detailed_page_alternate
                : R.layout.fragment_detailed_page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates through getLayout, so the layout choice applies here too; the
        // subtitle is hidden when it was never set.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindText(view, R.id.subtitle, "subtitle");
        return view;
    }

    /**
     * The overrides return DetailedBuilder, so a chain such as
     * builder().image(i).title(t).subtitle(s) can still reach subtitle and alternateLayout.
     */
    public static final class DetailedBuilder extends Builder {
        DetailedBuilder() {
            super(new DetailedPageFragment());
        }

        @Override
        public DetailedBuilder image(int image) {
            super.image(image);
            return this;
        }

        @Override
        public DetailedBuilder title(String title) {
            super.title(title);
            return this;
        }

        public DetailedBuilder subtitle(String subtitle) {
            args.putString("subtitle", subtitle);
            return this;
        }

        public DetailedBuilder alternateLayout() {
            args.putBoolean("alternate", true);
            return this;
        }
    }
}
