/*
 * Serializes objects and lists to JSON with Gson and keeps each one in its own file under a string
 * key; readers parse that file back into the type they ask for. Every public method comes down to
 * a key plus write, read or readList. The key comes from a class name, a fixed constant, a channel
 * id or a caller's string, and a save and a load meet only when both produce the same key. The
 * String-key overloads use BaseApplication's instance as the Context, so they need none passed in.
 * Each write replaces the whole file.
 */
package app.ads;

import android.content.Context;

import com.BaseApplication;
import com.blankj.utilcode.util.FileIOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.http.api.SwitchApi;
import com.http.api.WordsRecommendApi;
import com.http.apibean.SysConf;
import com.http.apibean.UserInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON caches on disk (files/json_cache/KEY.json). Objects are keyed by class name, lists by element
 * class name + "_list" or by an explicit key. List getters never return null and are mutable.
 */
public class CacheUtils {

    private static final Gson GSON = new Gson();
    private static final String RANK_BLOCKS = "rank_blocks";
    private static final String SEARCH_HOT_RANK = "search_hot_rank";
    private static final String WATCHED_AD = "watched_ad";

    /**
     * Key "channel_5" maps to <filesDir>/json_cache/channel_5.json; the key goes into the path
     * unchanged.
     */
    private static File file(Context context, String key) {
        return new File(context.getFilesDir(), "json_cache/" + key + ".json");
    }

    private static void write(Context context, String key, Object value) {
        FileIOUtils.writeFileFromString(file(context, key), GSON.toJson(value));
    }

    /**
     * Gives null when nothing is read, the text is empty or it isn't valid JSON for type, so
     * callers treat a broken cache like an absent one.
     */
    private static <T> T read(Context context, String key, Type type) {
        String json = FileIOUtils.readFile2String(file(context, key));
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static <T> List<T> readList(Context context, String key, Class<T> cls) {
        // getParameterized builds ArrayList<cls> at runtime because T is erased; without a
        // concrete element type Gson would fill the list with maps instead of cls objects.
        List<T> list = read(context, key, TypeToken.getParameterized(ArrayList.class, cls).getType());
        // A missing or unreadable file becomes a new empty list.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * A list of com.x.Foo goes under "com.x.Foo_list", a different file from a single Foo saved by
     * saveObject.
     */
    private static String listKey(Class<?> cls) {
        return cls.getName() + "_list";
    }

    /**
     * Finds only what saveObject stored under exactly this class name; saveObject keys by the
     * runtime class, so a subclass instance is found only by asking for the subclass.
     */
    public static <T> T getCachedObject(Context context, Class<T> cls) {
        return read(context, cls.getName(), cls);
    }

    public static void saveObject(Context context, Object value) {
        write(context, value.getClass().getName(), value);
    }

    public static void saveSysConf(Context context, SysConf sysConf) {
        saveObject(context, sysConf);
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        saveObject(context, userInfo);
    }

    public static <T> List<T> getCachedList(Context context, Class<T> cls) {
        return readList(context, listKey(cls), cls);
    }

    /** Keyed by the element class, so an empty list leaves the cache as it is. */
    public static void saveList(Context context, List<?> list) {
        if (!list.isEmpty()) {
            // The key comes from the first element's runtime class, so the list must be read back
            // with that same class.
            write(context, listKey(list.get(0).getClass()), list);
        }
    }

    public static void saveSwitchList(Context context, List<SwitchApi.Bean> list) {
        // The key is fixed here, so unlike saveList an empty list is written and clears the cached
        // switches.
        write(context, listKey(SwitchApi.Bean.class), list);
    }

    /** The one hot-word cache (HomeFg, FilmlibFg, RankFg, search). */
    public static <T> List<T> getHotWords(Context context, Class<T> cls) {
        return getCachedList(context, cls);
    }

    public static void saveHotWords(Context context, List<WordsRecommendApi.Bean> list) {
        // Writes the file that getHotWords and loadWordsList read when they are given
        // WordsRecommendApi.Bean.class; an empty list is written too.
        write(context, listKey(WordsRecommendApi.Bean.class), list);
    }

    public static <T> List<T> loadWordsList(Context context, Class<T> cls) {
        return getCachedList(context, cls);
    }

    public static <T> List<T> getRankBlocks(Context context, Class<T> cls) {
        // Fixed key, whatever the element class; read it with the class the blocks were saved as.
        return readList(context, RANK_BLOCKS, cls);
    }

    public static void saveRankBlocks(Context context, List<?> list) {
        write(context, RANK_BLOCKS, list);
    }

    /** Search's hot-rank blocks, apart from RankFg's. */
    public static <T> List<T> loadBlockList(Context context, Class<T> cls) {
        return readList(context, SEARCH_HOT_RANK, cls);
    }

    public static void saveBlockList(Context context, List<?> list) {
        write(context, SEARCH_HOT_RANK, list);
    }

    public static <T> List<T> getCachedChannelList(Context context, int channelId, Class<T> cls) {
        // Each channel id has its own file, e.g. id 7 is stored under "channel_7".
        return readList(context, "channel_" + channelId, cls);
    }

    public static void saveChannelList(Context context, int channelId, List<?> list) {
        write(context, "channel_" + channelId, list);
    }

    public static <T> List<T> getCachedList(String key, Class<T> cls) {
        return readList(BaseApplication.getInstance(), key, cls);
    }

    public static void saveList(String key, List<?> list) {
        write(BaseApplication.getInstance(), key, list);
    }

    /** Records that the reward ad of episode (vodId, collection) was watched. */
    public static void saveWatchedAdRecord(int vodId, int collection) {
        // Read, append, write back: the whole list is rewritten on each new record.
        List<String> records = getCachedList(WATCHED_AD, String.class);
        // vodId 12 and episode 3 give "12_3"; a second call with the same pair finds that record
        // and writes nothing.
        String record = vodId + "_" + collection;
        if (!records.contains(record)) {
            records.add(record);
            saveList(WATCHED_AD, records);
        }
    }
}
