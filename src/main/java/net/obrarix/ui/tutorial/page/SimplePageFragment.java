/*
 * Creates tutorial pages whose values all live in the fragment's arguments: the builder fills a
 * Bundle and hands it over in build(), and onCreateView reads it back through getLayout and
 * bindText, which subclasses reuse for their own layouts and text fields.
 */
package net.obrarix.ui.tutorial.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.obrarix.R;

/**
 * A tutorial page: a picture with an optional title. The builder keeps the page's values in the
 * fragment's arguments, so they survive recreation.
 */
public class SimplePageFragment extends Fragment {

    public static Builder builder() {
        return new Builder(new SimplePageFragment());
    }

    /**
     * Hook for subclasses to supply a different layout with the same view ids.
     */
    protected int getLayout() {
        return R.layout.fragment_simple_page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container, because the fragment manager adds the view itself; the
        // next line shows the "image" resource, which is 0 when none was set.
        View view = inflater.inflate(getLayout(), container, false);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(getArguments().getInt("image"));
        bindText(view, R.id.title, "title");
        return view;
    }

    /**
     * A missing key leaves the value null, and the view goes GONE so it takes no space; any set
     * value makes it visible.
     */
    protected final void bindText(View view, int viewId, String key) {
        TextView text = (TextView) view.findViewById(viewId);
        String value = getArguments().getString(key);
        text.setText(value);
        text.setVisibility(value == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Each setter writes one key into args and returns the builder for chaining; build() attaches
     * args to the fragment.
     */
    public static class Builder {
        final Fragment fragment;
        final Bundle args = new Bundle();

        /**
         * Package-private, so pages outside this package start from the static builder() methods.
         */
        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder image(int image) {
            args.putInt("image", image);
            return this;
        }

        public Builder title(String title) {
            args.putString("title", title);
            return this;
        }

        public Fragment build() {
            fragment.setArguments(args);
            return fragment;
        }
    }
}
