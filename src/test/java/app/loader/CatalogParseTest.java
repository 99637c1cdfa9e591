/*
 * Checks that Save2DbConverter turns the checked-in catalog files into PictureData and BannerData,
 * and that a missing or malformed input yields null instead of data. parse pairs a given bundle
 * and pictures text with the fixed category, theme, daily and collection files, so each failure
 * case changes one input at a time.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogParseTest {

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("src/main/catalog", name)), StandardCharsets.UTF_8);
    }

    private static PictureData parse(String bundle, String pictures) throws IOException {
        return Save2DbConverter.savePictureToDb(bundle, read("category.json"), pictures,
                read("theme.json"), read("daily.json"), read("collection.json"));
    }

    @Test
    public void catalogParsesIntoCategoriesThemesCollectionsAndDaily() throws IOException {
        PictureData data = parse(read("bundle.json"), read("pictures.json"));
        assertEquals("0122c0cc2958a3eb", data.Category.get(0).CategoryUuid);
        assertEquals(3, data.Category.size());
        assertEquals(4, data.Category.get(0).getSortList().size());
        assertEquals("unlocktheme_1", data.Theme.get(0).ProductId);
        assertEquals(3, data.Theme.get(0).getList().size());
        assertEquals("c0a006", data.Collection.get(0).getTargetUuid());

        // loadDailyItems reads what the parse above stored, so it relies on that parse running
        // first. This is the checked-in daily.json, not the copy PagesTest rewrites, so the count
        // of five is fixed.
        List<ItemInfo> daily = AppDataManager.getInstance().loadDailyItems();
        assertEquals(5, daily.size());
        assertEquals("c0a002", daily.get(0).Uuid);
        // Items run newest first and one day apart: each timestamp is 86400 seconds above the
        // next.
        assertEquals(daily.get(1).Timestamp + 86400, daily.get(0).Timestamp);

        BannerData banners = Save2DbConverter.getBannerData(read("bundle.json"), read("banner.json"));
        assertEquals("c0a002", banners.getBanner().get(0).getTarget().getPicture_uuid());
        assertEquals("th0001", banners.getBanner().get(1).getTarget().getTheme_uuid());
    }

    @Test
    public void catalogParseFailsOnMissingOrBrokenParts() throws IOException {
        // An empty bundle is enough to make the whole parse return null.
        assertNull(parse("", read("pictures.json")));
        assertNull(parse(read("bundle.json"), "{\"PicturePrefix\": \"\"}"));
        // Pictures text cut off after its key is not valid JSON, and parsing it also gives null.
        assertNull(parse(read("bundle.json"), "{\"Pictures\": "));
        assertNull(Save2DbConverter.getBannerData(read("bundle.json"), ""));
    }
}
