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

    RingtonesListResponse getRingtones(int page);

    RingtonesListResponse getRingtonesByPage(int page);

    RingtonesListResponse getRingtonesByAuthor(long id);

    RingtonesListResponse getRingtonesByTag(long id, int page);

    RingtonesListResponse getFeaturedRingtones(int offset);

    RingtonesListResponse getRingtonesByCategory(long id, int offset);

    RingtonesListResponse searchByQuery(String query, int offset);

    BaseResponse searchRingtones(long id, LinkedMultiValueMap<String, String> params);

    RingtoneResponse getRingtone(long id);

    RingtoneDetailResponse uploadRingtone(LinkedMultiValueMap<String, Object> params);

    CategoriesResponse getCategories();

    WallpapersListResponse getWallpapersList(long id, int offset);

    ThemesListResponse getWallpapers(int page, int themesPerPage);

    WallpaperCollectionsResponse getAppInfo();

    BaseResponse deleteProduct(LinkedMultiValueMap<String, String> params);

    BaseResponse createRingtone(LinkedMultiValueMap<String, String> linkedMultiValueMap);

    BaseResponse updateProduct(LinkedMultiValueMap<String, String> linkedMultiValueMap);

}
