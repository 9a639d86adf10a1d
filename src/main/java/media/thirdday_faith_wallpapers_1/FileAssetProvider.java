/*
 * Read-only content provider that serves files packed in the app's assets and reports every one as
 * a JPEG. A URI's path, minus its leading slash, names the asset. Query describes that asset in a
 * one-row cursor. openAssetFile and openTypedAssetFile hand back a descriptor from the
 * AssetManager captured in onCreate, which must run before them. Insert, delete and update change
 * nothing and return 0 or null.
 */
package media.thirdday_faith_wallpapers_1;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set once in onCreate and shared by query and both asset-opening methods to resolve paths
     * inside the packaged assets.
     */
    private AssetManager assetManager;

    /**
     * Fills a string resource with the URI as its format argument, for the text of
     * FileNotFoundException.
     */
    private static String buildOpenErrorMessage(final Uri uri) {
        return AndromoApplication.getAppResources().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        // The same type is returned for every URI, whatever the asset really holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(final Uri uri,
                        final String[] projection,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder) {
        // Dropping the first character strips the leading slash, so a URI path of /img/a.jpg
        // becomes the asset path img/a.jpg.
        final String filePath = uri.getPath().substring(1);
        // Stays 0 when openFd fails, for example on a missing or compressed asset, or when the
        // asset is empty.
        long fileLength = 0;
        if (filePath != null) {
            try {
                final AssetFileDescriptor afd = assetManager.openFd(filePath);
                if (afd != null) {
                    fileLength = afd.getLength();
                    try {
                        // Only the length is needed, so the descriptor is closed at once, and a
                        // failed close is ignored because the length was already read.
                        afd.close();
                    } catch (final IOException ignored) {
                    }
                }
            } catch (final IOException ignored) {
            }
        }

        final String[] columns;
        // When no length is known, the SIZE column is left out instead of being reported as 0.
        if (fileLength == 0) {
            columns = new String[]{
                OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            columns = new String[]{
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
            };
        }
        final MatrixCursor cursor = new MatrixCursor(columns);
        if (fileLength == 0) {
            // The display name and data columns both hold the last path segment, so img/a.jpg
            // gives a.jpg in each.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), fileLength, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri,
                      final ContentValues values,
                      final String selection,
                      final String[] selectionArgs) {
        // Files are read-only.
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        // Same path rule as query, and any failure to open the asset is reported as
        // FileNotFoundException with the resource message.
        final String filePath = uri.getPath().substring(1);
        if (filePath == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        try {
            // The returned descriptor belongs to the caller, who must close it.
            return assetManager.openFd(filePath);
        } catch (final IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts)
        throws FileNotFoundException {
        // The MIME filter and options are not consulted, so this opens exactly what openAssetFile
        // would.
        final String filePath = uri.getPath().substring(1);
        if (filePath == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        try {
            return assetManager.openFd(filePath);
        } catch (final IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }
}
