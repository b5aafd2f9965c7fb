/*
 * Declares the content calls: ringtone lists, lookup and upload; genres; wallpapers and wallpaper
 * collections; and form posts for dislikes, reports, password restore and push-token registration.
 * It also declares a setter for the authorization object.
 */
package net.obrarix.client.v3;

import net.obrarix.client.v3.response.BaseResponse;
import net.obrarix.client.v3.response.CategoriesResponse;
import net.obrarix.client.v3.response.RingtoneDetailResponse;
import net.obrarix.client.v3.response.RingtoneResponse;
import net.obrarix.client.v3.response.RingtonesListResponse;
import net.obrarix.client.v3.response.ThemesListResponse;
import net.obrarix.client.v3.response.WallpaperCollectionsResponse;
import net.obrarix.client.v3.response.WallpapersListResponse;

import org.springframework.util.LinkedMultiValueMap;

public interface ContentService {

    void setHeaders(org.springframework.http.HttpAuthentication headers);

    /**
     * Paging is not uniform: this, the notification list and the similar list take a page number,
     * while getCcTracks, getRingtonesByGenre, searchByQuery and getWallpapersList take an offset.
     */
    RingtonesListResponse getTopRingtones(int page);

    RingtonesListResponse getNotificationRingtones(int page);

    RingtonesListResponse getRingtonesBySong(long id);

    RingtonesListResponse getSimilarRingtones(long id, int page);

    RingtonesListResponse getCcTracks(int offset);

    RingtonesListResponse getRingtonesByGenre(long id, int offset);

    RingtonesListResponse searchByQuery(String query, int offset);

    BaseResponse dislikeWallpaper(long id, LinkedMultiValueMap<String, String> params);

    RingtoneResponse getRingtone(long id);

    /**
     * Its form map holds Object values, unlike the String-valued forms of the other posting calls,
     * so its entries need not be strings.
     */
    RingtoneDetailResponse uploadRingtone(LinkedMultiValueMap<String, Object> params);

    CategoriesResponse getGenres();

    WallpapersListResponse getWallpapersList(long id, int offset);

    ThemesListResponse getWallpapers(int page, int themesPerPage);

    WallpaperCollectionsResponse getWallpaperCollections();

    BaseResponse reportWallpaperSet(LinkedMultiValueMap<String, String> params);

    BaseResponse restorePassword(LinkedMultiValueMap<String, String> linkedMultiValueMap);

    BaseResponse registerPushToken(LinkedMultiValueMap<String, String> linkedMultiValueMap);

}
