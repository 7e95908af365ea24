package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

import android.net.Uri;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache.CacheManager;

import java.util.List;

public class URIHelper {

    /**
     * Extract the application path from an application URL. For example,
     * https://some/app for a URL of https://some/app/foo.jpg.
     *
     * @param appURL An application URL from which to get the app path from.
     * @return The path of the app for this URL.
     */
    public static String extractAppPathFromURL(final String appURL) {
        final int lastSlashIndex = appURL.lastIndexOf('/');
        if (lastSlashIndex > 0) {
            return appURL.substring(0, lastSlashIndex);
        } else {
            return appURL;
        }
    }


    /**
     * The number of path segments in the URL.
     *
     * @param url The URL to parse.
     * @return The number of path segments in the URL.
     */
    public static int getNoOfPathSegmentsInURL(final String url) {
        final Uri uri = Uri.parse(url);
        return uri.getPathSegments().size();
    }

    /**
     * The escaped resource path of a URL.
     *
     * Escaping is done using percent-encoding.
     *
     * For example:
     * file:///android_asset/www/application/app2.json
     * becomes
     * file:///android_asset/www/application/app2.json
     * but
     * file:///android_asset/www/application/içerik/slider_icon-3.png
     * becomes
     * file:///android_asset/www/application/i%C3%A7erik/slider_icon-3.png
     *
     * @param url The URL (decoded format) to escape.
     * @return The URL with its path escaped.
     */
    public static String escapeURLPath(final String url) {
        final Uri uri = Uri.parse(url);
        final String path = uri.getPath();

        // Copy the unencoded path string into the new encoded path.
        final Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.path(path);

        return uriBuilder.build().toString();
    }

    /**
     * Add a query string parameter to a URL.
     *
     * @param requestURL The request URL to which to add the query string
     *                   parameter.
     * @param paramName The name of the parameter.
     * @param paramValue The value of the parameter.
     * @return A new URL containing the additional query string parameter.
     */
    public static String addQueryStringParameterToURL(final String requestURL, final String paramName, final String paramValue) {
        final String paramSectionPrefix = requestURL.indexOf("?") > 0 ? "&" : "?";
        return String.format("%s%s%s=%s", requestURL, paramSectionPrefix, paramName, paramValue);
    }


    /**
     * Extract the resource path (e.g. img/foo.png) for a URL loaded from the
     * app's internal storage.
     *
     * Path segments belonging to the internal storage prefix (if the URL
     * starts with it) and the path segments before the last part of the edge
     * URL are skipped; the remaining segments form the resource path.
     *
     * @param cacheManager The cacheManager used to load the URL from app's internal storage.
     * @param url The URL of an app's internal storage (file).
     * @param noOfPartsInEdgeUrl The number of path parts in the edge URL.
     * @return The resource path of the app's internal storage resource, or
     *         null if the URL has no path segments.
     */
    public static String getResourcePathInAppStorage(final CacheManager cacheManager, final String url, int noOfPartsInEdgeUrl) {
        final int urlIndexOfInternalStoragePrefix = url.indexOf(cacheManager.getInternalStoragePrefix());
        final boolean loadedResourceFromInternalStorage = urlIndexOfInternalStoragePrefix == 0;

        final int appDirURLSegmentsCount = cacheManager.getNoOfURLPartsForInternalStoragePrefix();

        final List<String> urlSegments = Uri.parse(url).getPathSegments();

        final StringBuilder resourcePathBuilder = new StringBuilder();
        boolean wasPartAppended = false;
        boolean hasNoUrlSegments = urlSegments.size() == 0;

        if (hasNoUrlSegments) {
            LogHelper.d(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG,"getResourcePathInAppStorage returned null. Params url: " + url + ", noOfPartsInEdgeUrl: " + noOfPartsInEdgeUrl);
            return null;
        }
        for (int i = 0, partsLength = urlSegments.size(); i < partsLength; i++) {

            if (loadedResourceFromInternalStorage && i < appDirURLSegmentsCount) {
                // Do nothing
            } else if (i < noOfPartsInEdgeUrl - 1) {
                // Do nothing
            } else {
                if (wasPartAppended) {
                    resourcePathBuilder.append("/");
                }
                resourcePathBuilder.append(urlSegments.get(i));
                wasPartAppended = true;
            }
        }

        return resourcePathBuilder.toString();
    }

}
