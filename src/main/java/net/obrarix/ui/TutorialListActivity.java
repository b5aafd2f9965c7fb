/*
 * Lists the available tutorial sections and opens TutorialActivity_ for the one tapped. The
 * adapter keeps section keys in a static list seeded with wallpaper and notifications. It appends
 * sound_detect once when the sound-recognition preference is on. Each row shows a localized title
 * for its key and launches the tutorial with that key.
 */
package net.obrarix.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;

import net.obrarix.R;
import net.obrarix.preferences.AppPreferences;

public class TutorialListActivity extends ProductActivity {

    RecyclerView recyclerView;

    /**
     * The toolbar's title and back arrow are set before it is installed as the action bar.
     */
    final void setupToolbar() {
        toolbar.setTitle(R.string.title_tutorials);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
    }

    static final class TutorialListAdapter extends RecyclerView.Adapter<TutorialListAdapter.SectionViewHolder> {

        // Shared between adapter instances; sections are keys understood by TutorialActivity
        static LinkedList<String> sections = new LinkedList<>();

        static {
            sections.add("wallpaper");
            sections.add("notifications");
        }

        public TutorialListAdapter(Context context) {
            boolean soundDetection = new AppPreferences(context).getSoundRecognitionItem().get();
            // The contains check stops repeated adapter creation from adding a duplicate. The list
            // is static, so the item is removed again when the preference is turned off.
            if (soundDetection && !sections.contains("sound_detect")) {
                sections.add("sound_detect");
            } else if (!soundDetection) {
                sections.remove("sound_detect");
            }
        }

        @Override
        public final SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genre, parent, false));
        }

        @Override
        public void onBindViewHolder(SectionViewHolder holder, int position) {
            Context context = holder.itemView.getContext();

            // The raw key is set first, so a key without a case below still shows text. Known keys
            // are then replaced by their string resources.
            holder.titleView.setText(sections.get(position));

            String section = sections.get(position);
            switch (section) {
                case "sound_detect":
                    holder.titleView.setText(context.getString(R.string.recognize_song));
                    break;
                case "wallpaper":
                    holder.titleView.setText(context.getString(R.string.title_wallpapers));
                    break;
                case "notifications":
                    holder.titleView.setText(context.getString(R.string.title_notifications));
                    break;
            }


            // Uses a negative request code, so the launching activity receives no result back.
            holder.itemView.setOnClickListener(TutorialItemClickListener.create(holder, section));
        }

        static void openTutorial(SectionViewHolder holder, String section) {
            TutorialActivity_.intentBuilder(holder.itemView.getContext())
                    .section(section)
                    .startForResult(-1);
        }

        @Override
        public final int getItemCount() {
            return sections.size();
        }

        public final class SectionViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public SectionViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
