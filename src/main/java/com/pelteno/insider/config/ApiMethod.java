package com.pelteno.insider.config;

/**
 * Names of public SDK entry points, one value per API call.
 */
public enum ApiMethod {
    init,
    sessionStartRequest,
    sessionStartResponse,
    sessionStopRequest,
    geofenceEnabled,
    getDeepLinkData,
    tagEvent,
    itemAddedToCart,
    itemRemovedFromCart,
    cartCleared,
    setUserAttributes,
    tagProduct,
    setGDPRConsent,
    checkGDPRConsent,
    getRecommendationData,
    trackPurchasedItems,
    refreshDeviceToken,
    handleNotification,
    addAsNewContentVariable,
    addContentOptimizerLog,
    putContentLogs,
    getStringWithName,
    getIntWithName,
    getBoolWithName,
    exception
}
