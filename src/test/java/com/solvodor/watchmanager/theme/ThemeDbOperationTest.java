/*
 * Tests ThemeDbOperation against the theme_constant table reached through ThemeSQLiteOpenHelper.
 * The cases cover insert uniqueness per theme id and locale, deletion of one locale or all,
 * partial updates, and the locale fallback of the preview query by id. setUp saves the default
 * Locale and tearDown restores it, because the fallback test changes it.
 */
package com.solvodor.watchmanager.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ThemeDbOperationTest {

    private ThemeDbOperation db;
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        db = new ThemeDbOperation(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TestSupport.resetSingletons();
    }

    /**
     * Every row starts with md5 "0123" so a later update can show that a blank md5 leaves it
     * unchanged.
     */
    private static ThemePreViewInfo theme(long id, int locale, String name) {
        ThemePreViewInfo info = new ThemePreViewInfo();
        info.setId(id);
        info.setLocale(locale);
        info.setName(name);
        info.setMd5file("0123");
        return info;
    }

    private int rows() {
        // Counts rows in the table directly rather than through ThemeDbOperation.
        Cursor cursor = ThemeSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery("select count(*) from theme_constant", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void insertsOncePerThemeAndLocaleAndDeletesOneLocaleOrAll() {
        db.insertThemeConstant(theme(1, 1, "Ocean"));
        // A second insert for the same id and locale is dropped: the name stays "Ocean" and the
        // count ends at 3, not 4.
        db.insertThemeConstant(theme(1, 1, "Ocean again"));
        db.insertThemeConstant(theme(1, 7, "海洋"));
        db.insertThemeConstant(theme(2, 1, "Forest"));
        assertEquals(3, rows());
        assertEquals("Ocean", db.queryThemeConstantPreView(1, 1).getName());
        // A freshly inserted row has download status 0.
        assertEquals(0, db.queryThemeConstantPreView(1, 1).getDownloadStatus());

        // Deleting by a record removes only that id and locale. Deleting by id then removes both
        // locales of theme 1, leaving theme 2 as the one row.
        db.deleteThemeConstantRecord(theme(1, 7, null));
        assertNull(db.queryThemeConstantPreView(1, 7));
        db.insertThemeConstant(theme(1, 7, "海洋"));
        db.deleteThemeConstantRecord(1L);
        assertEquals(1, rows());
    }

    @Test
    public void statusAndRecordUpdatesTouchOnlyTheirThemeAndFilledFields() {
        db.insertThemeConstant(theme(1, 1, "Ocean"));
        db.insertThemeConstant(theme(1, 7, "海洋"));
        // Both queries return null, not an empty list, while no row has a download status set.
        assertNull(db.queryThemeStatus());
        assertNull(db.queryThemeConstantId());

        ThemePreViewInfo update = theme(1, 1, null);
        update.setDownloadStatus(ThemeDbOperation.DOWNLOAD_STATUS.TO_WATCH.ordinal());
        update.setDownloadSize(2048);
        db.updateThemeDownloadStatus(update);
        // A blank md5 and the null name in this update must not overwrite the stored "0123" and
        // "Ocean"; size, download size and images do change.
        update.setMd5file(" ");
        update.setSize(2048);
        update.setImages(Arrays.asList("http://a/1.png", "http://a/2.png"));
        db.updateThemeConstantRecord(update);

        ThemePreViewInfo stored = db.queryThemeConstantPreView(1, 1);
        assertEquals("Ocean", stored.getName());
        assertEquals("0123", stored.getMd5file());
        assertEquals(2048, stored.getSize());
        assertEquals(2048, stored.getDownloadSize());
        assertEquals(Arrays.asList("http://a/1.png", "http://a/2.png"), stored.getImages());
        // Only the updated row of theme 1 in locale 1 now counts; its locale 7 twin keeps status
        // 0.
        assertEquals(1, db.queryThemeConstantId().size());
        assertEquals(1, db.queryThemeStatus().size());
        assertEquals(0, db.queryThemeConstantPreView(1, 7).getDownloadStatus());
    }

    @Test
    public void previewByIdFallsBackFromTheLocaleToEnglishToAny() {
        db.insertThemeConstant(theme(1, 1, "Ocean"));
        db.insertThemeConstant(theme(1, 7, "海洋"));
        db.insertThemeConstant(theme(2, 8, "森林"));
        // Locale 7 is the row that matches simplified Chinese. Traditional Chinese has no row, so
        // theme 1 falls back to locale 1. Theme 2 has only locale 8, so a US locale gets that row,
        // and an unknown id gives null.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("海洋", db.queryThemeConstantPreView("1").getName());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("Ocean", db.queryThemeConstantPreView("1").getName());
        Locale.setDefault(Locale.US);
        assertEquals("森林", db.queryThemeConstantPreView("2").getName());
        assertNull(db.queryThemeConstantPreView("3"));
    }
}
