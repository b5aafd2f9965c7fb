package net.obrarix.app;

import java.util.ArrayList;

import net.obrarix.R;
import net.obrarix.view.grid.NavigationItem;

/**
 * The main page drawer's entries: icon, title and the id its click handler dispatches on. The
 * collections entry is at index 2; recognize song (5) and remove ads (4) are added by the page.
 */
public final class NavigationItems extends ArrayList<NavigationItem> {

    public NavigationItems() {
        add(new NavigationItem(R.drawable.ic_library_music_black_24dp, R.string.drawer_local_library, 0));
        add(new NavigationItem(R.drawable.ic_favorite_black_24dp, R.string.titles_my_ringtones, 1));
        add(new NavigationItem(R.drawable.ic_collections_black_24dp, R.string.title_collections, 2));
        add(new NavigationItem(R.drawable.ic_games_black_24dp, R.string.drawer_games, 3));
        add(new NavigationItem(R.drawable.ic_wallpaper_black_24dp, R.string.drawer_wallpapers, 6));
        add(new NavigationItem(R.drawable.ic_school_black_24dp, R.string.drawer_tutorials, 7));
        add(new NavigationItem(R.drawable.ic_notifications_black_24dp, R.string.title_notifications, 8));
        add(new NavigationItem(R.drawable.ic_queue_music_black_24dp, R.string.title_genres, 9));
    }
}
