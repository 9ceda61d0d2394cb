/*
 * Tests picking pictures through ImageSelect and the album list ImageBucketSelect against a fake
 * MediaStore. Media is registered under the media authority, holds the three images added before
 * each test, and answers every query with all of them; Refusing takes its place to fail queries.
 * The helpers wait for the grid's adapter to be swapped in, tap grid cells with the main looper
 * drained, and read the confirm button, whose label counts the new picks.
 */
package com.sydara.jtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.jtls.activitys.ImageBucketSelect;
import com.sydara.jtls.activitys.ImageSelect;
import com.sydara.jtls.activitys.JTAskLawyerMain;
import com.sydara.jtls.util.ImageItem;
import com.sydara.jtls.util.MoreItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PictureSelectTest extends AppTest {

	/** The device's MediaStore: keeps the rows inserted and answers queries with the columns asked for. */
	public static class Media extends ContentProvider {
		/**
		 * Kept in insertion order, because queries never filter or sort them.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores the selection, arguments and sort order: every stored row comes back with
			// only the requested columns, and null where a row lacks one.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				MatrixCursor.RowBuilder b = c.newRow();
				for (String column : projection) {
					b.add(row.get(column));
				}
			}
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Returns the collection uri itself rather than a uri for the new row.
			return uri;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A MediaStore that may not be read, as without the storage permission. */
	public static class Refusing extends Media {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Fails every query the way a denied storage read does.
			throw new SecurityException("no permission to read images");
		}
	}

	/** Newest first: camera c.jpg, a screenshot, camera a.jpg. */
	@Before
	public void addImages() {
		// Registering under the media authority sends MediaStore uris from the resolver to this
		// provider.
		Robolectric.buildContentProvider(Media.class).create("media");
		// Queries keep this order, so grid positions are 0 c.jpg, 1 s.png and 2 a.jpg; bucket 11
		// holds two images and bucket 22 one.
		addImage(3, "/sdcard/DCIM/Camera/c.jpg", "11", "Camera");
		addImage(2, "/sdcard/Pictures/Screenshots/s.png", "22", "Screenshots");
		addImage(1, "/sdcard/DCIM/Camera/a.jpg", "11", "Camera");
	}

	private void addImage(int id, String path, String bucketID, String bucketName) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media._ID, id);
		v.put(MediaStore.Images.Media.DATA, path);
		v.put(MediaStore.Images.Media.BUCKET_ID, bucketID);
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
		app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gridview);
	}

	private static ImageSelect loaded(final ImageSelect select, final ListAdapter before, final int count)
			throws Exception {
		// Waits for a new adapter, not just a count: passing the old adapter skips the one still
		// shown before a reload, and null accepts any adapter.
		waitFor(() -> grid(select).getAdapter() != before && grid(select).getAdapter().getCount() == count);
		return select;
	}

	private static void tap(ImageSelect select, int pos) {
		// Draining the looper first lets the grid lay out its cells, and draining it afterwards
		// lets the click's handling finish.
		shadowOf(Looper.getMainLooper()).idle();
		grid(select).getChildAt(pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String button(ImageSelect select) {
		return ((TextView) select.findViewById(R.id.bt)).getText().toString();
	}

	@Test
	public void twoPicturesPickedGoBackInSelectfile() throws Exception {
		JTAskLawyerMain ask = start(JTAskLawyerMain.class);
		ask.findViewById(R.id.btnPic).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(ask).getNextStartedActivityForResult();
		ImageSelect select = loaded(start(ImageSelect.class, pick.intent), null, 3);
		// Position 2 is a.jpg and position 0 is c.jpg; the result lists them in pick order, each
		// followed by ||.
		tap(select, 2);
		tap(select, 0);
		assertEquals("完成(2)", button(select));
		select.findViewById(R.id.bt).performClick();
		assertEquals("/sdcard/DCIM/Camera/a.jpg||/sdcard/DCIM/Camera/c.jpg||",
				shadowOf(select).getResultIntent().getStringExtra("selectfile"));

		shadowOf(ask).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The ask screen counts the returned paths on its picture button.
		assertEquals("添加图片(2)", ((TextView) ask.findViewById(R.id.btnPic)).getText().toString());
	}

	@Test
	public void theLimitRefusesOneMoreAndATapDropsAPick() throws Exception {
		ArrayList<String> held = new ArrayList<String>();
		held.add("/sdcard/old.jpg");
		// One image already held plus a limit of 2 leaves room for one new pick.
		ImageSelect select = loaded(start(ImageSelect.class, new android.content.Intent()
				.putExtra("MaxSelectCount", 2).putStringArrayListExtra("images", held)), null, 3);
		tap(select, 0);
		tap(select, 1);
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		// The refused second tap leaves one pick; the label counts only new picks, not the held
		// image.
		assertEquals("完成(1)", button(select));
		tap(select, 0);
		// Tapping a picked cell drops it, and with no new picks the label loses its count.
		assertEquals("完成", button(select));
		tap(select, 1);
		// The held path comes first, then the screenshot picked at position 1.
		select.findViewById(R.id.bt).performClick();
		assertEquals("/sdcard/old.jpg||/sdcard/Pictures/Screenshots/s.png||",
				shadowOf(select).getResultIntent().getStringExtra("selectfile"));
	}

	@Test
	public void aRefusedImageQueryShowsAnEmptyGridThatConfirmsNothing() throws Exception {
		Robolectric.buildContentProvider(Refusing.class).create("media");
		ImageSelect select = loaded(start(ImageSelect.class), null, 0);
		// The latest dialog is no longer showing after the failed load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		select.findViewById(R.id.bt).performClick();
		// Confirming with nothing picked returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
	}

	@Test
	public void anAlbumChosenShowsOnlyItsImages() throws Exception {
		ImageSelect select = loaded(start(ImageSelect.class), null, 3);
		select.findViewById(R.id.llReload).performClick();
		ShadowActivity.IntentForResult open = shadowOf(select).getNextStartedActivityForResult();
		ImageBucketSelect buckets = start(ImageBucketSelect.class, open.intent);
		ListView lv = (ListView) buckets.findViewById(R.id.lvItems);
		assertEquals(3, lv.getAdapter().getCount());
		// Row 1 is the Camera album with its image count as the remark, and row 2 is the
		// screenshot album.
		MoreItem camera = (MoreItem) lv.getAdapter().getItem(1);
		assertEquals("Camera", camera.getTitle());
		assertEquals("2张", camera.getRemark());
		lv.performItemClick(null, 2, 2);
		assertEquals("22", shadowOf(buckets).getResultIntent().getStringExtra("bucketID"));

		ListAdapter before = grid(select).getAdapter();
		shadowOf(select).receiveResult(open.intent, shadowOf(buckets).getResultCode(),
				shadowOf(buckets).getResultIntent());
		// The provider still returns all three rows, so a grid of one image shows that the app
		// itself filters by bucket 22.
		loaded(select, before, 1);
		assertEquals("/sdcard/Pictures/Screenshots/s.png", ((ImageItem) grid(select).getAdapter().getItem(0)).imagePath);
	}
}
