package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.EdgeDebugTags;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.EdgeResourceDownloadStatus;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.IOUtils;
import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers.LogHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 
 * Cache file manager TODO: Needs refactoring
 * 
 */
public class CacheManager {

        // map where we store the cache Key - value
        private Map<String, String> mCachedFiles = new HashMap<String, String>();
    
        /**
         * Held for the life of the singleton.
         */
        private final Context context;

        /**
         * Update paths with this leading prefix are stored without it, under webResources.
         */
        private static final String HYBRID_OFFLINE_DIR = "hybrid/offline/";

        private static final String WEB_RESOURCES_DIR = "webResources";

        private static final String TEMP_UPDATES_DIR = "tempUpdates";

        private static CacheManager mInstance = null;

        private String mWebResurcesRoot;

        // prefix to use for accessing cached resources
        // note: this is an URL
        // use the CACHEDFILES map to find out which file to load if any
        private String mInternalStoragePrefix;

        // as the prefix is an URL the resources might have been moved after the
        // prefix
        // ex: asset server contains: banco/app1/xyz.js -> file:///android_asset/xyz
        // offline plugin sends page app1/xyz/ that should be located at
        // file:///android_asset/xyz
        // use this value to remove unwanted path from the requested resource
        private int mNoOfURLPartsForInternalStoragePrefix;

        // Holds the mapping between a resource request URL and the corresponding
        // cached file relative path as read from the CACHEDFILES map
        private final Map<String, String> mResourcePathCache = new HashMap<String, String>();

        /**
         * Private; instances come only from instance(Context).
         */
        private CacheManager(Context context){
                this.context = context;
        }
        
        public String debugCachedFile(String url){
            StringBuilder sb = new StringBuilder();
            for(Map.Entry<String, String> entry : mCachedFiles.entrySet()){
                String key = entry.getKey();
                if(key.indexOf(url) >= 0){
                    sb.append("{");
                    sb.append(key);
                    sb.append(":");
                    sb.append(entry.getValue());
                    sb.append("}");
                    sb.append("\r\n");
                }
            }
            return sb.toString();
        }
        

        public Map<String, String> getResourcePathCache() {
                return mResourcePathCache;
        }

        /**
         * Only the context from the first call is kept. Later calls return the same instance even
         * if they pass a different context.
         */
        public static synchronized CacheManager instance(Context context){
                if (mInstance == null){
                        mInstance = new CacheManager(context);

                        // Loads the saved map, or rebuilds it from assets, once per process.
                        mInstance.readCachedFilesLocations();
                }

                return mInstance;
        }

        /**
         * Exact key match only; no prefix stripping or normalisation.
         */
        public boolean isCached(String reqUrl){
                return mCachedFiles.containsKey(reqUrl);
        }

        /**
         * Null when the URL is not in the map. The stored value is a path relative to
         * webResources.
         */
        public InputStream getCachedResource(AssetManager assetManager, String reqUrl) throws IOException{

                String path = mCachedFiles.get(reqUrl);

                if (path == null) return null;

                return IOUtils.readFileFromInternalStorage(context, WEB_RESOURCES_DIR + File.separator +  path);
        }

        /**
         * Null when the URL is not mapped, or when the mapped file is not on disk.
         */
        public String getUrlToCachedResource(String reqUrl){

                String path = mCachedFiles.get(reqUrl);
                if (path == null) return null;
                File uri = new File(mWebResurcesRoot + path);
                if (!uri.exists()) return null;

                return "file://" + uri.getAbsolutePath();
        }

        @SuppressWarnings("unchecked")
        private void readCachedFilesLocations(){

                // Any failure reading the saved map, including a missing file, leads to a full
                // rebuild from the bundled assets.
                try {

                        mWebResurcesRoot = context.getFilesDir() + "/"+WEB_RESOURCES_DIR + "/";
                        mInternalStoragePrefix = "file://" + mWebResurcesRoot;
                        // Uri.parse drops empty segments. For example, a files dir of
                        // /data/data/app/files gives segments data, data, app, files and
                        // webResources, so 5.
                        mNoOfURLPartsForInternalStoragePrefix = Uri.parse(mInternalStoragePrefix).getPathSegments().size();

                        // try to read the serialized map. If an exception occurs,
                        // then copy assets to the internal storage before continuing
                        mCachedFiles = (Map<String, String>) IOUtils.readSerializedObjectFromInternalStorage(context, WEB_RESOURCES_DIR + "/"
                                + "cachedFiles.map");

                        LogHelper.d(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Found file " + "cachedFiles.map" + "!");

                }
                catch (Exception ex){
                        // no cached files map, so we have to create one
                        // do this by initializing the internal storage
                        LogHelper.d(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Cache file map could not be loaded");
                        initializeInternalStorage(context);
                }

        }

        /**
         * Overwrites webResources/cachedFiles.map. Errors are only logged, so callers get no
         * signal that the map was not saved.
         */
        private void serializeCachedFilesMap(){
                File dir = IOUtils.createDir(context, WEB_RESOURCES_DIR, null);
                File fn = new File(dir, "cachedFiles.map");

                ObjectOutputStream os = null;

                try {
                        fn.createNewFile();
                        FileOutputStream fos = new FileOutputStream(fn);
                        os = new ObjectOutputStream(fos);
                        os.writeObject(mCachedFiles);
                }
                catch (IOException e) {
                        LogHelper.e(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Could not serialize the resouce map", e);
                }
                finally {
                        if (os != null){
                                try {
                                        os.close();
                                }
                                catch (IOException e) {
                                        LogHelper.w(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Could not close the resource map", e);
                                }
                        }
                }

        }

        public void updateCachedFileLocations(Context context){
                IOUtils.serializeObjectToInternalStorage(context, WEB_RESOURCES_DIR + "/" + "cachedFiles.map", mCachedFiles);
        }

        /**
         * Clears first so that after the rebuild the map holds only the entries listed in
         * cachedFiles.txt.
         */
        public void resetLocalStorage(){
                mCachedFiles.clear();
                initializeInternalStorage(context);
        }

        /*
         * Copies the asset files listed in cachedFiles.txt into the webResources
         * directory of the Internal Storage and serializes the cached files map
         */
        private void initializeInternalStorage(Context context){

                AssetManager assetManager = context.getAssets();

                InputStream is = null;
                BufferedReader br = null;

                try {
                        // When the list is too large or cannot be read, nothing is copied or
                        // saved, and the map keeps its current content.
                        byte[] bytes = readCachedFilesTxtWithCheckForDOS();
                        if (bytes == null){
                                return;
                        }

                        is = new ByteArrayInputStream(bytes);

                        br = new BufferedReader(new InputStreamReader(is));
                        String line;

                        // Each listed line becomes both key and value, so the request key and the
                        // relative path are the same.
                        while ((line = br.readLine()) != null)
                                mCachedFiles.put(line, line);

                }
                catch (IOException e1) {
                        LogHelper.e(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Error initializing local storage", e1);
                }
                finally {
                        if (br != null) try {
                                br.close();
                        }
                        catch (IOException e) {
                                LogHelper.w(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Error closing the file cachedFiles.txt", e);
                        }

                }

                // create the files by copying from assets
                try {
                        // The map is saved only if copying succeeds. If the copy throws, the map
                        // is not saved and the next start tries the rebuild again.
                        IOUtils.copyAssets(assetManager, context, WEB_RESOURCES_DIR, mCachedFiles.keySet());
                        serializeCachedFilesMap();
                }
                catch (IOException e) {
                        LogHelper.e(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Error copying assets to internal storage", e);
                }

        }

        /**
         * Will read the cachedFiles.txt, and if it exceeds 1Mb just return null
         * 
         * @return the content of cachedFiles.txt, or null if it is too large or cannot be read
         */
        private byte[] readCachedFilesTxtWithCheckForDOS(){
                // 1048576 is 1024 × 1024 bytes.
                byte[] byteBuffer = null;

                AssetManager assetManager = context.getAssets();

                InputStream is = null;
                ByteArrayOutputStream baos = null;

                try {

                        byteBuffer = new byte[8192];
                        baos = new ByteArrayOutputStream();
                        int total = 0;
                        int read = 0;
                        String location = WEB_RESOURCES_DIR + "/" + "cachedFiles.txt";
                        is = assetManager.open(location);

                        while ((read = is.read(byteBuffer)) != -1){
                                total = total + read;
                                // Checked before writing, so the buffer never holds more than the
                                // limit. The running total counts every chunk read so far.
                                if (total > 1048576) {
                                        LogHelper.e(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Error initializing local storage - the "
                                                + "cachedFiles.txt" + " exceeds the maximum allowed size: "
                                                + 1048576 + " bytes");
                                        return null;
                                }
                                baos.write(byteBuffer, 0, read);
                        }

                }
                catch (IOException e1) {
                        LogHelper.e(EdgeDebugTags.WEB_RESOURCE_LOAD_TAG, "Error initializing local storage", e1);
                        return null;
                }
                finally {
                        try {
                                if (baos != null) baos.close();
                        }
                        catch (IOException e) {
                                // not relevant
                        }
                        try {
                                if (is != null) is.close();
                        }
                        catch (IOException e) {
                                // not relevant
                        }
                }

                // will be the complete content of cachedFiles.txt file
                return baos.toByteArray();
        }

        /**
         * Returns ERROR for a path outside tempUpdates or on any exception. NOTFOUND is passed
         * through to the caller as a status, not as an error.
         */
        public EdgeResourceDownloadStatus downloadCachedFileToTempDir(String edgeUpdateUrl, String fileName) throws JSONException
        {

        		LogHelper.d(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Received file to download " + fileName);
        		
        		String dirsArray[] = IOUtils.getDirTreeFromPath(fileName);

        		File baseDir = IOUtils.createDir(context, TEMP_UPDATES_DIR, null);

        		// Checked before createDirTree so that a path such as "../x" creates no
        		// directories outside tempUpdates.
        		if (!isInsideDir(baseDir, fileName)){
        			LogHelper.e(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Invalid file path " + fileName);
        			return EdgeResourceDownloadStatus.ERROR;
        		}

        		baseDir = IOUtils.createDirTree(context, dirsArray, baseDir);

        		String completeUrl = edgeUpdateUrl + "/" + fileName;

        		try {
        			EdgeResourceDownloadStatus status = IOUtils.downloadFile(context, completeUrl, baseDir, true);
        			if (status == EdgeResourceDownloadStatus.NOTFOUND){
        				LogHelper.d(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "File " + fileName + " not found on server. Ignoring this, because the file might have been removed from the server app.");
        			}
        			return status;
        		} catch (Exception e) {
        			LogHelper.d(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Error downloading file " + completeUrl, e);
        		}

        		return EdgeResourceDownloadStatus.ERROR;

        }

        /**
         * Moves each file from tempUpdates to webResources and adds only the moved ones to the
         * map. The map is saved even when some moves fail, so successful moves are kept.
         */
        public boolean moveDownloadedFilesFromTempToInternalStorage(List<String> filesToMove) throws JSONException 
        {
                boolean isSuccess = true;
                List<String> filesInError = new ArrayList<String>();

                for (String fileName : filesToMove){

                		LogHelper.d(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Moving from temp dir file " + fileName);
                		
                        String newEntry = fileName;
                        // Strips the prefix only at the start. For example,
                        // "hybrid/offline/js/a.js" is taken from
                        // tempUpdates/hybrid/offline/js/a.js and stored as "js/a.js".
                        if (newEntry.indexOf(HYBRID_OFFLINE_DIR) == 0){
                                newEntry = newEntry.substring(HYBRID_OFFLINE_DIR.length());
                        }
                        if (!newEntry.equals(fileName)){
                        	LogHelper.d(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Changing cache key for file " + fileName + " to " + newEntry);
                        }

                        String dirsArray[] = IOUtils.getDirTreeFromPath(newEntry);
                        String tempDirsArray[] = IOUtils.getDirTreeFromPath(fileName);
                        File baseDir = IOUtils.createDir(context, WEB_RESOURCES_DIR, null);
                        File tempBaseDir = IOUtils.createDir(context, TEMP_UPDATES_DIR, null);

                        // Both the source and the destination must stay inside their base
                        // directories. Otherwise the file is reported as failed and no directories
                        // are created for it.
                        if (!isInsideDir(baseDir, newEntry) || !isInsideDir(tempBaseDir, fileName)){
                                isSuccess = false;
                                filesInError.add(fileName);
                                continue;
                        }

                        baseDir = IOUtils.createDirTree(context, dirsArray, baseDir);
                        tempBaseDir = IOUtils.createDirTree(context, tempDirsArray, tempBaseDir);

                        String simpleFileName = IOUtils.getFileName(fileName);

                        // full path
                        String tempFilePath = tempBaseDir + File.separator + simpleFileName;
                        // renameTo signals failure by returning false rather than throwing.
                        boolean success = (new File(tempFilePath)).renameTo(new File(baseDir, simpleFileName));

                        if (success){
                                mCachedFiles.put(newEntry, newEntry);
                        }
                        else{
                                isSuccess = false;
                                filesInError.add(fileName);
                        }
                }

                // log files in error, if any
                if (!isSuccess){
                        LogHelper.e(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Failed to move the following cached files from temp dir: "
                                + Arrays.toString(filesInError.toArray()));
                }

                // serialize object will update the cached files list
                serializeCachedFilesMap();

                return isSuccess;
        }

        /**
         * False on any IOException. The separator is appended so a sibling such as "webResourcesX"
         * does not match the "webResources" prefix.
         */
        private static boolean isInsideDir(File baseDir, String relativePath){
                try {
                        String basePath = baseDir.getCanonicalPath() + File.separator;
                        // Canonicalising resolves ".." and links. For example, base /f/tempUpdates
                        // with "../webResources/a.js" gives /f/webResources/a.js, which is
                        // rejected.
                        String targetPath = new File(baseDir, relativePath).getCanonicalPath();
                        return targetPath.startsWith(basePath);
                }
                catch (IOException e) {
                        return false;
                }
        }

        public void deleteTempFiles(){
                File tempDir = context.getFileStreamPath(TEMP_UPDATES_DIR);
                IOUtils.deleteRecursive(tempDir, false);
        }

        /**
         * prefix to use for accessing cached resources note: this is an URL use the
         * CACHEDFILES map to find out which file to load if any
         * 
         * @return the internal storage prefix URL
         */
        public String getInternalStoragePrefix(){
                return mInternalStoragePrefix;
        }

        /**
         * as the prefix is an URL the resources might have been moved after the
         * prefix
         * <p>
         * ex: asset server contains: banco/app1/xyz.js -> file:///android_asset/xyz
         * <p>
         * offline plugin sends page app1/xyz/ that should be located at
         * file:///android_asset/xyz
         * <p>
         * use this value to remove unwanted path from the requested resource
         * 
         * @return the number of path segments of the internal storage prefix
         */
        public int getNoOfURLPartsForInternalStoragePrefix(){
                return mNoOfURLPartsForInternalStoragePrefix;
        }
}
