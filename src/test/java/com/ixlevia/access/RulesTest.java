/*
 * Checks helpers the lists and shares depend on, with no activity running. It covers ContentModel
 * parsing by type, HtmlRegexpUtil.filterHtml, file icons chosen from the URL suffix in three
 * adapters, a rebound row clearing old text, folder sizes and readable sizes in FileUtils, and
 * typed reads from SPHelperImpl. item builds a ContentModel from a type code and raw JSON content
 * for the parsing and adapter tests.
 */
package com.ixlevia.access;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevia.access.adapter.BaseRecyclerAdapter;
import com.ixlevia.access.adapter.BaseViewHolder;
import com.ixlevia.access.adapter.ContentAdapter;
import com.ixlevia.access.adapter.ShortcutMaterialListItemAdapter;
import com.ixlevia.access.adapter.SpecialAdapter;
import com.ixlevia.access.data.ContentRespond;
import com.ixlevia.access.util.FileUtils;
import com.ixlevia.access.util.HtmlRegexpUtil;
import com.ixlevia.access.util.SPHelperImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the lists and shares rest on.
 */
public class RulesTest extends AppTest {
    /**
     * A fresh folder for each test, removed by JUnit afterwards, so the size and delete checks
     * touch none of the app's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ContentRespond.ContentModel item(int type, String content) {
        ContentRespond.ContentModel item = new ContentRespond.ContentModel();
        item.type = type;
        item.content = content;
        return item;
    }

    @Test
    public void theContentIsParsedByType() {
        // Type codes map to model classes: 0 text, 1 image, 2 link, 3 video and 6 file; types 4
        // and 5 give no model.
        Object[][] cases = {{0, ContentRespond.TextModel.class}, {1, ContentRespond.ImageModel.class},
                {2, ContentRespond.LinkModel.class}, {3, ContentRespond.VideoModel.class}, {6, ContentRespond.FileModel.class}};
        for (Object[] kind : cases) {
            // The same JSON holding only a title parses for every type, so the other fields are
            // not required.
            assertEquals(kind[1], item((Integer) kind[0], "{\"title\":\"t\"}").getModel().getClass());
        }
        assertEquals("价格表", ((ContentRespond.FileModel) item(6, "{\"title\":\"价格表\",\"url\":\"u\"}").getModel()).title);
        assertNull(item(4, "{}").getModel());
        assertNull(item(5, "{}").getModel());
    }

    @Test
    public void filterHtmlRemovesTheTagsOnly() {
        assertEquals("新品发布：净水器", HtmlRegexpUtil.filterHtml("<p class=\"a\">新品<br/>发布：<b>净水器</b></p>"));
        // A "<" that opens no tag is kept, and null gives an empty string rather than an
        // exception.
        assertEquals("2 < 3", HtmlRegexpUtil.filterHtml("2 < 3"));
        assertEquals("", HtmlRegexpUtil.filterHtml(null));
    }

    @Test
    public void fileIconsFollowTheSuffix() {
        // The suffix match is case-sensitive: "a.DOCX" gets the generic icon, just like "a.txt".
        String[] urls = {"a.doc", "a.docx", "a.xls", "a.xlsx", "a.ppt", "a.pptx", "a.pdf", "a.DOCX", "a.txt"};
        int[] icons = {R.drawable.icon_word, R.drawable.icon_word, R.drawable.icon_excel, R.drawable.icon_excel,
                R.drawable.icon_ppt, R.drawable.icon_ppt, R.drawable.icon_pdf, R.drawable.icon_other, R.drawable.icon_other};
        List<ContentRespond.ContentModel> items = new ArrayList<>();
        for (String url : urls) {
            items.add(item(6, "{\"title\":\"f\",\"url\":\"" + url + "\"}"));
        }
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        BaseRecyclerAdapter<?>[] adapters = {new SpecialAdapter(items, R.layout.item_special_adapter),
                new ContentAdapter(items, R.layout.item_content_adapter),
                new ShortcutMaterialListItemAdapter(items, R.layout.item_shortcut_list)};
        int[] iconViews = {R.id.icon_img, R.id.icon_img, R.id.shortcut_material_file_iv};
        for (int a = 0; a < adapters.length; a++) {
            for (int i = 0; i < urls.length; i++) {
                // Each adapter builds and binds a fresh row for every item, with view type 6, the
                // file type.
                BaseViewHolder holder = adapters[a].onCreateViewHolder(parent, 6);
                adapters[a].onBindViewHolder(holder, i);
                ImageView icon = holder.itemView.findViewById(iconViews[a]);
                // The third adapter sets the icon as the image itself and the other two as the
                // view's background, so each is read from where it is set.
                Drawable drawable = a == 2 ? icon.getDrawable() : icon.getBackground();
                // getCreatedFromResId names the drawable's source resource, so icons are compared
                // by resource id; the message names the adapter and URL that failed.
                assertEquals(adapters[a].getClass().getSimpleName() + " " + urls[i], icons[i],
                        shadowOf(drawable).getCreatedFromResId());
            }
        }
    }

    @Test
    public void aReusedRowShowsNoTextOfTheRowBefore() {
        List<ContentRespond.ContentModel> items = new ArrayList<>();
        items.add(item(0, "{\"text\":\"开场白\"}"));
        items.add(item(6, "{\"url\":\"a.pdf\"}"));
        SpecialAdapter adapter = new SpecialAdapter(items, R.layout.item_special_adapter);
        // One holder, created for the text type, is bound first to the text item and then to the
        // file item, as a recycled row would be.
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Binding the file item must clear the text left by the text item.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void folderSizesAreSummedAndShownReadably() throws Exception {
        File root = folder.newFolder("cache");
        File nested = new File(root, "a/b");
        nested.mkdirs();
        Files.write(new File(root, "one.bin").toPath(), new byte[1000]);
        Files.write(new File(nested, "two.bin").toPath(), new byte[536]);
        // Sizes are summed through nested folders: 1000 + 536 = 1536 bytes.
        assertEquals(1536, FileUtils.getFolderSize(root));
        // Below 1024 the size shows as whole bytes; above that it is divided by 1024 per unit and
        // shown with one decimal, as in 1536 giving "1.5KB" and 2 GiB giving "2.0GB".
        assertEquals("512B", FileUtils.getDataSize(512));
        assertEquals("1.5KB", FileUtils.getDataSize(1536));
        assertEquals("1.5MB", FileUtils.getDataSize(1536 * 1024));
        assertEquals("2.0GB", FileUtils.getDataSize(2L * 1024 * 1024 * 1024));

        assertTrue(FileUtils.deleteFileOrDir(root));
        assertFalse(root.exists());
        // Deleting a folder that no longer exists still returns true.
        assertTrue(FileUtils.deleteFileOrDir(root));
    }

    @Test
    public void preferencesAreReadBackAsTextByType() {
        SPHelperImpl.save("s", "x");
        SPHelperImpl.save("i", 5);
        SPHelperImpl.save("b", true);
        SPHelperImpl.save("l", 7L);
        SPHelperImpl.save("f", 1.5f);
        assertEquals("x", SPHelperImpl.get("s", SPHelperImpl.TYPE_STRING));
        // The int type is passed here as the literal "INT".
        assertEquals("5", SPHelperImpl.get("i", "INT"));
        assertEquals("true", SPHelperImpl.get("b", SPHelperImpl.TYPE_BOOLEAN));
        assertEquals("7", SPHelperImpl.get("l", SPHelperImpl.TYPE_LONG));
        assertEquals("1.5", SPHelperImpl.get("f", SPHelperImpl.TYPE_FLOAT));
        // An unknown type name and a missing key both give null.
        assertNull(SPHelperImpl.get("i", "double"));
        assertNull(SPHelperImpl.get("absent", SPHelperImpl.TYPE_STRING));
        // Saving null makes a later read return null.
        SPHelperImpl.save("s", null);
        assertNull(SPHelperImpl.get("s", SPHelperImpl.TYPE_STRING));
    }
}
