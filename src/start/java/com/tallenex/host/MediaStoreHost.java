/*
 * Stands in for the media provider. Added files are kept in a list and addressed by uris whose
 * last segment is their one-based position in that list. call, query and openFile all resolve that
 * number. Every type is reported as image/jpeg, and insert, delete and update change nothing.
 */
package com.tallenex.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The phone's media store (authority "media"): files by content uri, scanned for the camera, listed for the gallery. */
public class MediaStoreHost extends ContentProvider {
	private final List<String> files = new ArrayList<>();

	/** Adds a file as the media scanner would; returns its content uri. */
	public Uri add(File f) {
		files.add(f.getPath());
		// The number is the new list size, so the first file added ends in 1, which file() maps
		// back to index 0.
		return Uri.parse("content://media/external/file/" + files.size());
	}

	private File file(Uri uri) {
		// A number past the end of the list, or one that is not numeric, throws instead of
		// returning null.
		return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// Every method name is handled the same way: arg is a path, which is registered and
		// returned under Intent.EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		if (Integer.parseInt(uri.getLastPathSegment()) <= files.size()) {
			c.addRow(new Object[] { file(uri).getPath() }); // a file taken out of the store has no row
		}
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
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
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
