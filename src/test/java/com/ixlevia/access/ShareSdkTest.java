/*
 * Checks the WeWork SDK registration at app start and the sharing of the promoted picture through
 * a chooser. A minimal media store provider takes the inserted picture, so the share receives a
 * real content URI. Three image-sharing activities are installed with WeChat in the middle. This
 * shows that WeChat comes first because of how the chooser intent is built, not because of the
 * order of installation.
 */
package com.ixlevia.access;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.ixlevia.access.ui.AboutActivity;
import com.ixlevia.access.util.ShareUtils;
import com.ixlevia.access.util.WeWorkShareFactory;
import com.tencent.wework.api.IWWAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: the WeWork SDK registration and the promoted picture share.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSdkTest extends AppTest {

    /**
     * The phone's media store: keeps each inserted picture in a file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private int mCount;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The pre-increment numbers the first insert as 1, not 0, and appends that id to the
            // URI the caller passed.
            return ContentUris.withAppendedId(uri, ++mCount);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is named by the URI's last segment, so id 1 maps to media-1.jpg in the
            // cache dir; a write through this descriptor and a later read of the same URI reach
            // the same file.
            File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment() + ".jpg");
            // parseMode turns the mode string, such as "w" or "rw", into the flags open needs, so
            // the share can write the picture's bytes.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one row changed without storing anything, so a caller that checks the update
            // count sees success.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No query is served; the share in these tests only inserts and writes.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @Test
    public void theAppRegistersWithWeWorkAtStart() throws Exception {
        // The static field is cleared through reflection first, so a non-null value afterwards can
        // only have come from this call to onCreate.
        Field registered = WeWorkShareFactory.class.getDeclaredField("api");
        registered.setAccessible(true);
        registered.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
        IWWAPI api = (IWWAPI) registered.get(null);
        assertNotNull(api);
        // The factory must hand back the very object that onCreate registered, not create a second
        // one.
        assertSame(api, WeWorkShareFactory.getInstace(RuntimeEnvironment.getApplication()));
    }

    /**
     * Declares an activity that takes ACTION_SEND with any image type in the default category,
     * which is what an image share query matches.
     */
    private static void imageSharer(String pkg, String activity) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        installActivity(new ComponentName(pkg, activity), filter);
    }

    @Test
    public void thePromotedPictureIsOfferedWithWeChatFirst() throws Exception {
        // Registering under the media store authority sends the share's picture insert to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        imageSharer("com.example.notes", "com.example.notes.ShareActivity");
        // WeChat is installed second, so seeing it first in the chooser proves that the share code
        // orders the targets.
        imageSharer("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        imageSharer("com.example.album", "com.example.album.ShareActivity");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        ShareUtils.sharePromotedPic(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser holds one target as EXTRA_INTENT and the rest as initial intents, so the
        // three apps split as two initial intents plus one.
        Intent last = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] first = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(2, first.length);
        assertEquals("com.tencent.mm", ((Intent) first[0]).getComponent().getPackageName());
        // The two apps other than WeChat may land in either slot, so they are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("com.example.notes", "com.example.album")), new HashSet<>(Arrays.asList(
                last.getComponent().getPackageName(), ((Intent) first[1]).getComponent().getPackageName())));
        Uri picture = last.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://media/external/images/media/1", picture.toString());
        // WeChat's intent must carry the same picture URI as the main target.
        assertEquals(picture, ((Intent) first[0]).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
