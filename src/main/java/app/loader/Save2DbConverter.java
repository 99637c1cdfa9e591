/*
 * Turns several JSON strings into bean objects. getBannerData joins banner definitions with an
 * ordered id array. savePictureToDb first builds a map from uuid to ItemInfo from the pictures
 * JSON. It then resolves the category, theme and collection id lists against that map, orders them
 * by the root config's arrays, and builds daily items that it stores in AppDataManager and writes
 * to a file. The private getJson helpers turn a missing or mistyped key into null or an empty
 * string, so a JSONException reaches a catch only from constructors and direct org.json getters.
 */
package app.loader;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.BannerData.BannerBean;
import com.bralazo.color.bean.BannerData.Target;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.CollectionBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.LocalizationBean;
import com.bralazo.color.bean.NameBean;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;

import app.util.FileUtil;
import app.util.GsonProvider;
import app.util.LogUtil;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Save2DbConverter {

    /**
     * Gives null instead of throwing when the key is absent or does not hold an array.
     */
    private static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Both strings are required. If either is empty, the method returns null before any parsing.
     */
    public static BannerData getBannerData(String localBannerJsonData, String localAppBannerJsonData) {
        if (TextUtils.isEmpty(localBannerJsonData)) {
            return null;
        }
        if (TextUtils.isEmpty(localAppBannerJsonData)) {
            return null;
        }

        try {
            JSONObject rootJson = new JSONObject(localBannerJsonData);
            JSONObject bannerJson = new JSONObject(localAppBannerJsonData);
            // Maps each banner uuid (the object key) to a BannerBean built from its Type, Image
            // and optional Target.
            Map<String, BannerBean> map = new HashMap<>();
            Iterator<String> iterator = bannerJson.keys();
            while (iterator.hasNext()) {
                String bkey = iterator.next();
                JSONObject bValue = getJsonObject(bannerJson, bkey);
                BannerBean bannerBean = new BannerBean();
                bannerBean.setUuid(bkey);
                String type = getJsonString(bValue, "Type");
                bannerBean.setType(type);
                bannerBean.setImage(getJsonString(bValue, "Image"));
                JSONObject target = getJsonObject(bValue, "Target");

                // A Target is built only when the banner has one. The switch picks which Target
                // field gets the "target" string. An unmatched type still attaches an empty
                // Target.
                if (target != null) {
                    String value = getJsonString(target, "target");
                    Target target0 = new Target();

                    // type is never null here because getJsonString returns "" for a missing key,
                    // and "" matches no case.
                    switch (type) {
                        case "anchor":
                            target0.setCategoryUuid(value);
                            break;
                        case "collections":
                            target0.setTheme_uuid(value);
                            break;
                        case "picture":
                            target0.setPicture_uuid(value);
                            break;
                        case "reference_link":
                            String linkPage = getJsonString(target, "facebook_page");
                            target0.setReference_link(value);
                            target0.setFacebook_page(linkPage);
                            break;
                    }

                    bannerBean.setTarget(target0);

                }

                map.put(bkey, bannerBean);
            }

            // Output order follows the root's Banner id array, not the iteration order of the
            // definitions, and ids with no definition are dropped. For example, Banner
            // ["b2","x","b1"] with definitions b1 and b2 yields [b2, b1].
            List<BannerBean> list = new ArrayList<>();
            JSONObject app_banner_json = getJsonObject(rootJson, "com.mintgames.coloring.magic.paint.art.puzzlegame");
            JSONArray banner_json = getJsonArray(app_banner_json, "Banner");
            for (int i = 0, len = banner_json.length(); i < len; i++) {
                String k = banner_json.getString(i);
                BannerBean bannerBean = map.get(k);
                if (bannerBean != null) {
                    list.add(map.get(k));
                }
            }
            BannerData bannerData = new BannerData();
            bannerData.setBanner(list);

            return bannerData;
        } catch (JSONException e) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("class", "Save2DbConverter");
                jsonObject1.put("method", "getBannerData");
                jsonObject1.put("msg", e.getMessage());
            } catch (Exception e1) {

            }
            Log.e("Save2DbConverter", jsonObject1.toString());
            return null;
        }

    }

    /**
     * Gives null instead of throwing when the key is absent or is not an object.
     */
    private static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing key gives "", which callers compare or store directly without a null check.
     */
    private static String getJsonString(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Copies selected fields into a new ItemInfo. The daily list can then overwrite Timestamp
     * without changing the shared instance in the picture map, which categories, themes and
     * collections also hold. Fields not copied here keep the new object's defaults.
     */
    private static ItemInfo copyItemInfo(ItemInfo item) {
        if (item == null) return null;

        ItemInfo tmp = new ItemInfo();
        tmp.Uuid = item.Uuid;
        tmp.Art_data = item.Art_data;
        tmp.Timestamp = item.Timestamp;

        tmp.Art_complete_preview_l = item.Art_complete_preview_l;
        tmp.Art_cover_preview_l = item.Art_cover_preview_l;

        tmp.Unlock_type_android = item.Unlock_type_android;
        tmp.Art_type = item.Art_type;

        tmp.Clicks = item.Clicks;
        tmp.Unlock_times = item.Unlock_times;
        tmp.Transparent = item.Transparent;
        return tmp;
    }



    /**
     * @return not null if save ok, others save failed
     */
    public static PictureData savePictureToDb(String localData, String localCategoryJsonData, String localPictureData,
                                              String localThemeJsonData, String localDailyCollection,
                                              String localCollectionJsonData) {
        // Only the first three inputs are checked for emptiness. The theme, daily and collection
        // strings go straight to the JSONObject constructor.
        if (TextUtils.isEmpty(localData)) return null;
        if (TextUtils.isEmpty(localCategoryJsonData)) return null;
        if (TextUtils.isEmpty(localPictureData)) return null;

        // Start time for the phased timing logs below. Each one prints the time elapsed since this
        // point.
        long time = System.currentTimeMillis();
        LogUtil.info("luck", "savePictureToDbPart start");
        PictureData data = null;
        List<ItemInfo> listItem = null;

        try {
            data = new PictureData();
            // Success is flagged up front. On a JSON failure, the catch replaces the whole result
            // with null rather than clearing this flag.
            data.isSuccess = true;

            JSONObject rootJson = new JSONObject(localData);
            JSONObject categoryJson = new JSONObject(localCategoryJsonData);
            JSONObject themeJsonData = new JSONObject(localThemeJsonData);
            JSONObject collectionJsonData = new JSONObject(localCollectionJsonData);
            JSONObject jsonData = new JSONObject(localPictureData);
            JSONObject picturesJson = getJsonObject(jsonData, "Pictures");

            data.PicturePrefix = getJsonString(jsonData, "PicturePrefix");
            // With no Pictures object, the method returns null, and the PicturePrefix read above
            // is discarded with it.
            if (picturesJson == null) {
                Log.e("Save2DbConverter", "picture count is 0");
                return null;
            }

            Gson gson = GsonProvider.getGson();
            // Keyed by picture uuid. Every later list (category, theme, collection, daily)
            // resolves ids through this map, so it must be complete before those steps. The key,
            // not the JSON body, carries the id, so Uuid is assigned after Gson deserializes the
            // entry.
            Map<String, ItemInfo> map = new HashMap<>();
            Iterator<String> jsonDataIterator = picturesJson.keys();
            while (jsonDataIterator.hasNext()) {
                String key = jsonDataIterator.next();
                JSONObject pictureJson = picturesJson.getJSONObject(key);
                ItemInfo item = gson.fromJson(pictureJson.toString(), ItemInfo.class);
                item.Uuid = key;
                map.put(key, item);
            }
            LogUtil.info("luck", "savePictureToDbPart 0 time : " + (System.currentTimeMillis() - time));

            // Holds each category's localized name only. Picture lists are attached later, in the
            // loop over the root Categories array.
            Map<String, CategoryBean> categoryBeanMap = new HashMap<>();
            Iterator<String> iterator = categoryJson.keys();
            while (iterator.hasNext()) {
                String categoryUuid = iterator.next();//Category uuid
                JSONObject curCategoryObj = getJsonObject(categoryJson, categoryUuid);
                CategoryBean categoryBean = new CategoryBean();
                categoryBean.CategoryUuid = categoryUuid;
                JSONObject nameObject = getJsonObject(curCategoryObj, "Name");

                LocalizationBean localizationBean = GsonProvider.getGson().fromJson(nameObject.toString(), LocalizationBean.class);
                categoryBean.Localization = localizationBean;
                categoryBeanMap.put(categoryUuid, categoryBean);
            }

            Map<String, ThemeBean> themeMap = new HashMap<>();
            Iterator<String> themeIterator = themeJsonData.keys();
            while (themeIterator.hasNext()) {
                // A fresh list for each theme, so themes never share one list instance.
                listItem = new ArrayList<>();
                String themeUuid = themeIterator.next();
                JSONObject themeObj = themeJsonData.getJSONObject(themeUuid);
                ThemeBean themeBean = new ThemeBean();
                themeBean.ThemeUuid = themeUuid;
                themeBean.Background = getJsonString(themeObj, "Background");
                JSONObject themeNameObject = getJsonObject(themeObj, "Name");
                NameBean nameBean = GsonProvider.getGson().fromJson(themeNameObject.toString(), NameBean.class);
                themeBean.Name = nameBean;
                JSONObject descriptionObject = getJsonObject(themeObj, "Description");
                nameBean = GsonProvider.getGson().fromJson(descriptionObject.toString(), NameBean.class);
                themeBean.Description = nameBean;
                JSONArray themeArray = getJsonArray(themeObj, "List");

                // Ids missing from the picture map are skipped. For example, List ["p1","p9","p2"]
                // with no p9 gives [p1, p2].
                for (int i = 0, len = themeArray.length(); i < len; i++) {
                    String pictureUuid = themeArray.getString(i);
                    ItemInfo item = map.get(pictureUuid);
                    if (item != null) {
                        listItem.add(item);
                    }
                }

                // An empty result is not assigned, so the theme's list stays as ThemeBean leaves
                // it.
                if (listItem.size() > 0) {
                    themeBean.setList(listItem);
                }

                themeMap.put(themeUuid, themeBean);
            }

            Map<String, CollectionBean> collectionMap = new HashMap<>();
            Iterator<String> collectionIterator = collectionJsonData.keys();

            while (collectionIterator.hasNext()) {
                listItem = new ArrayList<>();
                String collectionUuid = collectionIterator.next();
                JSONObject collectionObj = collectionJsonData.getJSONObject(collectionUuid);
                CollectionBean collectionBean = new CollectionBean();
                collectionBean.CollectionUuid = collectionUuid;
                collectionBean.UnlockType = getJsonString(collectionObj, "UnlockType");
                collectionBean.UnlockTimes = getJsonString(collectionObj, "UnlockTimes");
                collectionBean.Cover = getJsonString(collectionObj, "Cover");
                collectionBean.BigCover = getJsonString(collectionObj, "BigCover");
                collectionBean.TargetUuid = getJsonString(collectionObj, "TargetUuid");
                JSONObject collectionNameObject = getJsonObject(collectionObj, "Name");
                NameBean nameBean = GsonProvider.getGson().fromJson(collectionNameObject.toString(), NameBean.class);
                collectionBean.Name = nameBean;

                // Description is optional for a collection. When it is missing, Description stays
                // unset.
                JSONObject desObj = getJsonObject(collectionObj, "Description");
                if (desObj != null) {
                    nameBean = GsonProvider.getGson().fromJson(desObj.toString(), NameBean.class);
                    collectionBean.Description = nameBean;
                }

                JSONArray collectionArrayObj = getJsonArray(collectionObj, "List");
                for (int i = 0, len = collectionArrayObj.length(); i < len; i++) {
                    String pictureUuid = collectionArrayObj.getString(i);
                    ItemInfo item = map.get(pictureUuid);
                    if (item != null) {
                        listItem.add(item);
                    }
                }

                // As with themes, an empty list is not assigned.
                if (listItem.size() > 0) collectionBean.setListItems(listItem);
                collectionMap.put(collectionUuid, collectionBean);
            }


            // From here, rootJson is the app's sub-object, and the Categories, Theme and
            // Collection arrays are read from it.
            rootJson = getJsonObject(rootJson, "com.mintgames.coloring.magic.paint.art.puzzlegame");
            JSONArray cagegoryArray = getJsonArray(rootJson, "Categories");
            List<CategoryBean> categoryBeanList = new ArrayList<>();

            // Output category order follows the Categories array. Each category's pictures come
            // from its "List" in categoryJson, and setList is called even when the list is empty.
            for (int i = 0, len = cagegoryArray.length(); i < len; i++) {
                listItem = new ArrayList<>();
                String categoryUuid = cagegoryArray.getString(i);
                CategoryBean categoryBean = categoryBeanMap.get(categoryUuid);
                JSONObject cagegoryObj = getJsonObject(categoryJson, categoryUuid);

                JSONArray arrayObj = getJsonArray(cagegoryObj, "List");
                for (int j = 0, len2 = arrayObj.length(); j < len2; j++) {
                    String pictureUuid = arrayObj.getString(j);
                    ItemInfo item = map.get(pictureUuid);
                    if (item != null) {
                        listItem.add(item);
                    }
                }
                categoryBean.setList(listItem);
                categoryBeanList.add(categoryBean);
            }
            data.Category = categoryBeanList;
            LogUtil.info("luck", "savePictureToDbPart 1 time : " + (System.currentTimeMillis() - time));


            // The Theme array is optional. When it is absent, data.Theme is left unset.
            JSONArray themeArray = getJsonArray(rootJson, "Theme");
            if (themeArray != null) {
                int themeSize = themeArray.length();
                List<ThemeBean> themeList = new ArrayList<>();

                for (int i = 0; i < themeSize; i++) {
                    JSONObject themeObj = themeArray.getJSONObject(i);
                    // Each entry names a theme by Theme_id and adds its cover and product id to
                    // the shared bean. A Theme_id listed twice adds the same bean twice, holding
                    // the values from the later entry.
                    ThemeBean themeBean = themeMap.get(getJsonString(themeObj, "Theme_id"));
                    if (themeBean != null) {
                        themeBean.Cover = getJsonString(themeObj, "Cover1");
                        themeBean.ProductId = getJsonString(themeObj, "Iap_id");
                        themeList.add(themeBean);
                    }

                }
                data.Theme = themeList;
            }
            LogUtil.info("luck", "savePictureToDbPart 2 time : " + (System.currentTimeMillis() - time));

            // The Collection array is optional too. Entries whose Collection_id has no parsed
            // collection are dropped.
            JSONArray collectionArray = getJsonArray(rootJson, "Collection");
            if (collectionArray != null) {
                int size1 = collectionArray.length();
                List<CollectionBean> collectionList = new ArrayList<>();

                for (int i = 0; i < size1; i++) {
                    JSONObject collectionObj = collectionArray.getJSONObject(i);
                    CollectionBean bean = collectionMap.get(getJsonString(collectionObj, "Collection_id"));
                    if (bean != null) {
                        collectionList.add(bean);
                    }

                }
                data.Collection = collectionList;
            }

            // Each key is a yyyyMMdd date string that maps to a picture id.
            JSONObject dailyObj = new JSONObject(localDailyCollection);
            List<ItemInfo> listDaily = new ArrayList<>();
            Iterator<String> dailyIter = dailyObj.keys();
            while (dailyIter.hasNext()) {
                String dailyTime = dailyIter.next();
                String picId = getJsonString(dailyObj, dailyTime);
                ItemInfo item = map.get(picId);
                if (item != null) {
                    item = copyItemInfo(item);
                    if (item != null) {
                        // The date is parsed in the default time zone, and its millisecond time is
                        // divided by 1000 to store seconds. For example, 1,700,000,000,000 ms
                        // becomes 1,700,000,000.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        Date strtodate = sdf.parse(dailyTime, new ParsePosition(0));
                        item.Timestamp = strtodate.getTime() / 1000;
                        listDaily.add(item);
                    }
                }
            }
            // Newest day first, the same ordering that ItemInfoTimestampComparator uses.
            Collections.sort(listDaily, new Comparator<ItemInfo>() {
                @Override
                public int compare(ItemInfo o1, ItemInfo o2) {
                    return o1.Timestamp == o2.Timestamp ? 0 : (o1.Timestamp > o2.Timestamp ? -1 : 1);
                }
            });

            // The directory is created before writing. The file name is appended directly, so the
            // returned path must end with a separator.
            String dailyPicPath = FileUtil.getDailyDir(AppDataManager.getInstance().getContext());
            File dailyDir = new File(dailyPicPath);
            if (!dailyDir.exists()) dailyDir.mkdirs();

            // Only a non-empty daily list replaces the items in AppDataManager and the daily_items
            // file. An empty result leaves the earlier ones in place.
            if (listDaily != null && listDaily.size() > 0) {
                AppDataManager.getInstance().setDailyItems(listDaily);
                FileUtil.writeTextFile(gson.toJson(listDaily), dailyPicPath + "daily_items");
            }

            LogUtil.info("luck", "savePictureToDbPart 3 time : " + (System.currentTimeMillis() - time));
        } catch (JSONException e) {
            data = null;
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("class", "Save2DbConverter");
                jsonObject1.put("method", "savePictureToDbPart");
                jsonObject1.put("msg", e.getMessage());
            } catch (Exception e1) {

            }
            Log.e("Save2DbConverter", jsonObject1.toString());
        }

        return data;
    }
}
