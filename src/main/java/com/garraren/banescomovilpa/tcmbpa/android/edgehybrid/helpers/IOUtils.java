package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

import android.content.Context;
import android.content.res.AssetManager;

import com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class IOUtils {
	public static final String DOWNLOAD_FILE_TAG = "DOWNLOAD_FILE";
	public static final String READ_OBJECT_TAG = "READ_OBJECT";

	// Timeout time in millisecond for HTTP connections
	public static final int TIMEOUT = 30000;

	/**
	 * Only static helpers, so instances are never needed.
	 */
	private IOUtils() {
	}

	// Currently does nothing
	@SuppressWarnings("unused")
    public static void serializeObjectToInternalStorage(Context ctx, String filePath, Object objectToSave) {
	}

	// Download a file from a given remote URL into local storage
	private static EdgeResourceDownloadStatus downloadFileFromUrl(URL url, File fileObj) throws IOException {
		HttpURLConnection urlConnection = null;
		FileOutputStream fos = null;
		InputStream is = null;
		boolean complete = false;
		try {
			// open the destination file and the connection
			fos = new FileOutputStream(fileObj);
			// The cast to HttpsURLConnection is only valid for https URLs.
			if (url.getProtocol().equalsIgnoreCase("https")) {
				boolean isDevelopmentMode = Config.getInstance().isDevelopmentMode();
				HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
				urlConnection = httpsConnection;
				if (isDevelopmentMode) {
					TLSHelper.trustAllCertificates(httpsConnection);
					TLSHelper.setAllowAllHostnameVerifier(httpsConnection);
				}
			} else {
				urlConnection = (HttpURLConnection)url.openConnection();
			}
			// The 30000 ms limit applies to establishing the connection and to each read of the
			// body.
			urlConnection.setConnectTimeout(TIMEOUT);
			urlConnection.setReadTimeout(TIMEOUT);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Origin", getDefaultOrigin(url));
			urlConnection.setRequestProperty("User-Agent", getDefaultHttpUserAgent(url));
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			is = urlConnection.getInputStream();

			int bytes;
			byte[] buffer = new byte[1024];
			// A read can fill only part of the buffer, so exactly the returned count is written.
			while((bytes = is.read(buffer)) > 0) {
				fos.write(buffer, 0, bytes);
			}
			complete = true;
		} catch (FileNotFoundException e1) {
			// The destination file could not be opened before any connection was made
			if (urlConnection == null || urlConnection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				throw e1;
			}
			return EdgeResourceDownloadStatus.NOTFOUND;
		} finally {
			// Close failures are only logged, so they never replace the result or an exception
			// already in flight.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogHelper.w(DOWNLOAD_FILE_TAG, "Could not close the connection's input stream when downloading from URL " + url);
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogHelper.w(DOWNLOAD_FILE_TAG, "Could not close output stream after downloading from URL " + url.toString());
				}
				// An empty or partial file would later pass for a cached download
				if (!complete) {
					fileObj.delete();
				}
			}
		}
		// Any IOException other than a 404 has already propagated, so reaching here means the
		// whole body was written.
		return EdgeResourceDownloadStatus.OK;
	}

	// Download a remote file into local storage
	public static EdgeResourceDownloadStatus downloadFile(Context ctx, String remoteEdgeUrl, File destFolder, boolean overwriteOld) throws IOException, URISyntaxException {
		// The local name is the last URL segment, so two URLs ending in the same name share one
		// local file.
		String fileName = getFileName(remoteEdgeUrl);
		File fileObj = new File(destFolder, fileName);

		// No need to download if the file already exists in the app cache and overwrite is not required
		if (!(fileObj.exists() && !overwriteOld)) {
			URL encodedUrl = encodeURL(remoteEdgeUrl);
			EdgeResourceDownloadStatus downloadStatus = downloadFileFromUrl(encodedUrl, fileObj);
			return downloadStatus;
		}
		return EdgeResourceDownloadStatus.OK;
	}

	// Return the file name OF the remote edge file from its location
	public static String getFileName(String remoteEdgeUrl) {
		String fileName = remoteEdgeUrl.substring(remoteEdgeUrl.lastIndexOf('/') + 1);
		return fileName;
	}

	// Encode a URL
	public static URL encodeURL(String urlToEncode) throws MalformedURLException, URISyntaxException {
		URL url = new URL(urlToEncode);
		// The multi-argument URI constructor quotes illegal characters, so a space in the path
		// becomes %20.
		URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
		URL encodedUrl = uri.toURL();
		return encodedUrl;
	}

	// Get the file directory path tree from the path
	public static String[] getDirTreeFromPath(String filePath) {
		// "img/flags/es.png" splits into [img, flags, es.png] and returns [img, flags]; the last
		// element is always treated as the file name.
		String[] pathTree = filePath.split("[/]"); // Example: [img, flags]
		String[] dirTree = new String[0];
		int length;
		if ((length = pathTree.length) <= 1) { // No directories in file path
			return dirTree;
		}
		dirTree = new String[length - 1];
		for (int i = 0; i < dirTree.length; i++) {
			dirTree[i] = pathTree[i];
		}
		return dirTree;
	}

	// Create the directory for the given dir name and return the return the new folder
	public static File createDir(Context ctx, String dirName, File fatherFolder) {
		File newFolder = null;
		if (fatherFolder != null) {
			// Create a folder inside the father folder
			newFolder = new File(fatherFolder, dirName);
		} else {
			// Create a new folder in the app local storage
			newFolder = ctx.getFileStreamPath(dirName);
		}

		// mkdirs also creates missing parents. The same File is returned whether or not creation
		// succeeded.
		if (!newFolder.exists()) {
			newFolder.mkdirs();
		}
		return newFolder;
	}

	// Create the directory tree for the last folder of the path
	public static File createDirTree(Context ctx, String[] pathTree, File fatherFolder) {
		// An empty pathTree returns fatherFolder unchanged.
		File tmpFolder = fatherFolder;
		for (String folderName : pathTree) {
			tmpFolder = createDir(ctx, folderName, tmpFolder);
		}
		return tmpFolder;
	}

	// Recursively delete all files in a folder and the folder itself
	public static void deleteRecursive(File fileOrDirectory, boolean deleteParentDirectory) {
		// The flag is passed down to nested directories too. With false, every file in the tree is
		// deleted but all directories remain.
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child, deleteParentDirectory);
			}
			if (deleteParentDirectory) {
				fileOrDirectory.delete();
			}
		} else {
			fileOrDirectory.delete();
		}
	}

	// Return a stream containing the file's content
	public static InputStream readFileFromInternalStorage(Context ctx, String filePath) throws FileNotFoundException {
		// filePath is relative to the app's files directory.
		File fileObj = new File(ctx.getFilesDir() + File.separator + filePath);
		return new FileInputStream(fileObj);
	}

	// Return the serialized object from the file input in internal storage
	public static Object readSerializedObjectFromInternalStorage(Context ctx, String filePath) throws Exception {
		File fileObj = new File(ctx.getFilesDir() + File.separator + filePath);
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(fileObj);
			ois = new ObjectInputStream(fis);
			return ois.readObject();
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			LogHelper.e(READ_OBJECT_TAG, "Could not read serialized object", e);
			throw e;
		} finally {
			// Closing the ObjectInputStream also closes the FileInputStream it wraps; when its
			// constructor threw, the FileInputStream is closed alone.
			InputStream stream = ois != null ? ois : fis;
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					LogHelper.w(READ_OBJECT_TAG, "Could not close serialized object's stream", e);
				}
			}
		}
	}

	// Copy asset files to local app data path
	public static void copyAssets(AssetManager assetManager, Context ctx, String baseDestFolderName, Set<String> sourceFileNames) throws IOException {
		// The same name is both the asset subfolder and the destination folder under the files
		// directory.
		String sourceBasePath = "";
		if (StringHelper.isNotBlank(baseDestFolderName)) {
			sourceBasePath += baseDestFolderName + "/";
		}

		File baseAppFolder = createDir(ctx, StringHelper.defaultString(baseDestFolderName), null);

		// Each file is copied independently. An IOException is logged and the loop continues, so
		// one failed asset does not stop the rest.
		for (String file : sourceFileNames) {
			InputStream tmpInput = null;
			OutputStream tmpOutput = null;
			try {
				// With base "www" and file "img/flags/es.png", this reads asset
				// "www/img/flags/es.png" and writes files/www/img/flags/es.png.
				tmpInput = assetManager.open(sourceBasePath + file);
				File destFolder = createDirTree(ctx, getDirTreeFromPath(file), baseAppFolder);

				String fileName = getFileName(file);
				File destFile = new File(destFolder, fileName);
				// The old file is deleted first so the copy fully replaces it.
				if (destFile.exists()) {
					destFile.delete();
				}
				tmpOutput = new FileOutputStream(destFile);

				byte[] buffer = new byte[1024];
				int read;
				while ((read = tmpInput.read(buffer)) != -1) {
					tmpOutput.write(buffer, 0, read);
				}
				tmpOutput.flush();
			} catch (IOException e) {
				LogHelper.e(EdgeDebugTags.CHECK_EDGE_UPDATE_TAG, "Failed to copy asset file: " + file, e);
			} finally {
				if (tmpInput != null) {
					try {
						tmpInput.close();
					} catch (IOException es) {
						// NOOP
					}
				}
				if (tmpOutput != null) {
					try {
						tmpOutput.close();
					} catch (IOException es) {
						// NOOP
					}
				}
			}
		}
	}

	// Get the Default HTTP user agent for web requests
	public static String getDefaultHttpUserAgent(URL url) {
		String version = Config.getInstance().getWebApplicationVersion();
		// http.agent is preferred. The fallback carries the web app version, e.g.
		// "UxpSmartHybrid/1.2.0 (Android)".
		String userAgent = StringHelper.defaultString(System.getProperty("http.agent"), "UxpSmartHybrid/" + version + " (Android)");
		return userAgent;
	}

	// Get the Default origin for web requests
	public static String getDefaultOrigin(URL url) {
		String origin = "";
		try {
			origin = url.getProtocol() + "://" + url.getHost();
			// getPort is -1 when the URL has no explicit port, so the default port is left out.
			if (url.getPort() > 0) {
				origin += ":" + url.getPort();
			}
		} catch (Exception e) {
			origin = url.getProtocol() + "://" + "UxpSmartHybrid";
		}
		return origin;
	}
}
