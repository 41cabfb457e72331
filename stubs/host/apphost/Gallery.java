/*
 * The host's gallery: a content provider of the images a run picks, as a device's gallery
 * answers an ACTION_PICK with a content URI whose _data column is the image's file.
 */
package apphost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends ContentProvider {
	static final String AUTHORITY = "apphost.gallery";
	private final List<File> images = new ArrayList<File>();

	/** Puts the image in the gallery and returns its content URI. */
	Uri add(File image) {
		images.add(image);
		return Uri.parse("content://" + AUTHORITY + "/images/" + (images.size() - 1));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] {
				images.get(Integer.parseInt(uri.getLastPathSegment())).getAbsolutePath() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
