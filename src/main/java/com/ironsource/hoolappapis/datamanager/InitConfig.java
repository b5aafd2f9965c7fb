package com.ironsource.hoolappapis.datamanager;

/**
 * Values sent as request headers by DataManager.
 */
public final class InitConfig {
    private String appKey;
    private String publisherId;
    private String buildNumber;
    private String userId;
    private String userIdType;
    private String connectionType;
    private String deviceModel;
    private String deviceBrand;

    /**
     * App key used to access the API layer.
     * @return the app key
     */
    public final String getAppKey() {
        return appKey;
    }

    /**
     * App key used to access the API layer.
     * @param appKey the app key
     */
    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public final String getPublisherId() {
        return publisherId;
    }

    public final void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public final String getBuildNumber() {
        return buildNumber;
    }

    public final void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getUserIdType() {
        return userIdType;
    }

    public final void setUserIdType(String userIdType) {
        this.userIdType = userIdType;
    }

    public final String getConnectionType() {
        return connectionType;
    }

    public final void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final String getDeviceBrand() {
        return deviceBrand;
    }

    public final void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    /**
     * Checks whether another init config instance equals to this one (values-wize).
     * @param other  the config instance to  check against
     * @return  true if values of all members except the build number are equal.
     */
    public final boolean matches(InitConfig other) {
        return eq(publisherId, other.publisherId) &&
                eq(appKey, other.appKey) &&
                eq(userId, other.userId) &&
                eq(userIdType, other.userIdType) &&
                eq(connectionType, other.connectionType) &&
                eq(deviceModel, other.deviceModel) &&
                eq(deviceBrand, other.deviceBrand);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
