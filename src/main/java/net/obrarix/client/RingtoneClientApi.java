/*
 * The content API as callers see it, split into account calls, ringtone calls, wallpaper calls and
 * purchase calls. Every method except registerPushToken, addUserRingtone and isLoggedIn declares
 * ClientException, so callers must catch it. Most list calls take an offset and a cleanOld flag
 * and return an int.
 */
package net.obrarix.client;

import net.obrarix.client.v3.pojo.Ringtone;

/**
 * The content API as the app uses it: account, ringtone, wallpaper and product calls, whose
 * results are stored through the provider.
 */
public interface RingtoneClientApi {

    void register(String login, String password) throws ClientException;

    void socialLogin(String token, String platform, String userId, String userName) throws ClientException;

    void requestAnonymousToken() throws ClientException;

    void changeCredentials(String email, String password) throws ClientException;

    void logout() throws ClientException;

    /**
     * Declares no ClientException, so callers get no checked failure from it.
     */
    void registerPushToken(String token);

    void addUserRingtone(long ringtoneId, String source);

    void reportWallpaperSet(long wallpaperId) throws ClientException;

    void deleteRingtone(long ringtoneId) throws ClientException;

    /**
     * Returns the Ringtone model that the API answers for the uploaded file.
     */
    Ringtone uploadRingtone(long savedId, long fileSize, long duration, long start, long originalId, String path) throws ClientException;

    /**
     * Returns a long instead of a Ringtone model.
     */
    long fetchRingtone(long ringtoneId, String source) throws ClientException;

    int loadUserRingtones(int offset, boolean cleanOld) throws ClientException;

    int loadGenres() throws ClientException;

    int loadGenreRingtones(long categoryId, int offset, boolean cleanOld) throws ClientException;

    int loadTopRingtones(int offset, boolean cleanOld) throws ClientException;

    int fetchNotifications(int offset, boolean cleanOld) throws ClientException;

    void refresh() throws ClientException;

    /**
     * price is a boxed Double, so it may be passed as null.
     */
    void reportPurchase(String data, String clientId, Double price, String currency) throws ClientException;

    int fetchSimilar(long ringtoneId, int offset, boolean cleanOld) throws ClientException;

    int searchRingtones(String query, int offset, boolean cleanOld) throws ClientException;

    int searchByRecognition(String query, int offset, boolean cleanOld) throws ClientException;

    /**
     * Takes both a ringtone id and a song id and answers a yes/no check.
     */
    boolean checkRingtone(long ringtoneId, long songId) throws ClientException;

    void restorePassword(String email) throws ClientException;

    /**
     * It has the same offset and cleanOld shape as the paged loads.
     */
    int getLimit(int offset, boolean cleanOld) throws ClientException;

    void sync() throws ClientException;

    int loadWallpaperCollections() throws ClientException;

    int loadPage(long collectionId, int offset, boolean cleanOld) throws ClientException;

    int loadCcTracks(int offset, boolean cleanOld) throws ClientException;

    void dislikeWallpaper(long wallpaperId) throws ClientException;

    /**
     * It is the only member here with no ClientException besides the two void calls above.
     */
    boolean isLoggedIn();
}
