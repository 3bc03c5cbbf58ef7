/*
 * Exercises the static file handling in ThemeUtils. A theme choice written into a directory is
 * read back through queryById, getThemeValues reads the chosen theme's XML, and getThemePosition
 * derives an index from the chosen path. WHICH_THEME_PATH and themeTempPath are static and change
 * during the tests, so setUp saves the path and tearDown restores it and clears themeTempPath.
 */
package com.solvodor.watchmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    /**
     * Keeps the static path as it was before the test so that tearDown can put it back.
     */
    private String whichThemePath;
    private File dir;

    @Before
    public void setUp() throws Exception {
        whichThemePath = ThemeUtils.WHICH_THEME_PATH;
        dir = Files.createTempDirectory("themes").toFile();
    }

    @After
    public void tearDown() {
        ThemeUtils.WHICH_THEME_PATH = whichThemePath;
        // getThemeValues sets this field as a side effect, which the first test asserts, so it is
        // cleared here for the next test.
        ThemeUtils.themeTempPath = null;
        com.solvodor.watchmanager.TestSupport.resetSingletons();
    }

    @Test
    public void theWrittenChoiceIsReadBackWithTheChosenThemesValues() throws Exception {
        File theme = new File(dir, "theme05");
        theme.mkdir();
        FileWriter writer = new FileWriter(new File(theme, "theme.xml"));
        // The XML holds two info entries, and only the one with the id preview_info should be
        // read; the image x.png in the other entry would show up if the id were ignored.
        writer.write("<themes><theme_preview><info id=\"other\"><infos><image>x.png</image></infos></info>"
                + "<info id=\"preview_info\"><infos><name-en_US>Ocean</name-en_US><image>p.png</image></infos></info>"
                + "</theme_preview></themes>");
        writer.close();
        // Points the static choice path at the temporary directory, so the choice written next
        // lands there; tearDown restores it.
        ThemeUtils.WHICH_THEME_PATH = dir.getPath();
        assertTrue(ThemeUtils.writeThemes(dir.getPath(), ThemeUtils.WHICH_THEME_NAME, theme.getPath(), "theme.xml"));

        // The choice comes back as one map per stored field, with file_path in entry 0 and
        // file_name in entry 1.
        ArrayList<HashMap<String, String>> choice = ThemeUtils.queryById(ThemeUtils.THEME_TAG_NAME,
                ThemeUtils.WHICH_THEME, dir.getPath(), ThemeUtils.WHICH_THEME_NAME);
        assertEquals(theme.getPath(), choice.get(0).get("file_path"));
        assertEquals("theme.xml", choice.get(1).get("file_name"));

        // The values come back as one map per child of infos, in document order: name-en_US first,
        // then image.
        ArrayList<HashMap<String, String>> values = ThemeUtils.getThemeValues("theme_preview", "preview_info");
        assertEquals("Ocean", values.get(0).get("name-en_US"));
        assertEquals("p.png", values.get(1).get("image"));
        // Reading the values records the chosen theme's folder in themeTempPath.
        assertEquals(theme.getPath(), ThemeUtils.themeTempPath);
    }

    @Test
    public void thePositionComesFromTheLastTwoDigitsOfTheChosenPath() {
        // Marks external storage as mounted so that getExternalStorageDirectory gives a usable
        // root for the theme folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = Environment.getExternalStorageDirectory() + "/.amazingtheme";
        // With no choice written yet, the expected position is -1.
        assertEquals(-1, ThemeUtils.getThemePosition());
        ThemeUtils.writeThemes(path, ThemeUtils.WHICH_THEME_NAME, "/system/themes/local_theme/theme05", "theme.xml");
        // The chosen path ends in 05, and the expected position is 4: the two digits give 5, and 5
        // − 1 = 4, a zero-based index.
        assertEquals(4, ThemeUtils.getThemePosition());
    }
}
