/*
 * Loads a menu catalog from configuration JSON into static maps, builds default and recommended
 * menu lists from a config map, and keeps each customer's customised menu lists, which are stored
 * through MenuDao under the session's getCurrentCisNum value. Catalog data moves from
 * readMenuConfig through loadMainMenus and loadSubMenus, which use getDefaultMenuFlags to set
 * canDelete, and then into buildDefaultMenuLists. A user map comes from initUserMenus, using the
 * stored JSON or else the defaults. It is shown through getUserMenus and edited through
 * buildMenuTree and saveCustomMenus. All state is static and shared, and most getters fill their
 * map lazily on first use.
 */
package com.icbc.service;

import com.alibaba.fastjson.JSONObject;
import com.icbc.application.AppConfig;
import com.icbc.application.SessionInfo;
import com.icbc.database.MenuDao;
import com.icbc.util.ByteCodec;
import com.icbc.util.DeviceInfo;
import com.icbc.util.ParamUtils;
import com.icbc.pojo.MenuEntity;
import com.icbc.pojo.PagerEntity;
import com.icbc.pojo.TreeCustomMenuEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ICBCAllMenuService {

    /**
     * Menu kinds compared against getEnumType and getEnumLoginType; createMoreMenu stores a
     * constant's toString as an entry's type, so the constant names double as the stored type
     * strings.
     */
    public enum MenuType {
        error,
        submenu,
        submenujump,
        webview,
        webviewinject,
        nativeobject,
        lanuchapp,
        portalwebview,
        conformitywebview,
        portaltradewebview,
        mobilelifesubmenu,
        mobilelife,
        androidthirdapp,
        b2cwebview,
        externalwebview,
        directbankwebview,
        moremenu
    }

    /**
     * Maps keyed by page category except subMenus, which is keyed by the param of the parent
     * submenu entry (collectCustomMenus looks children up by item.getParam()). mainMenus carries
     * canDelete from the defaults config, while rawMainMenus holds entries exactly as parsed.
     */
    private static HashMap<String, ArrayList<MenuEntity>> mainMenus, rawMainMenus, userMenus,
            subMenus, recommendedMenus, defaultMenus;
    /**
     * Ids listed under code 16 of the newMenuRecommend config; only the keys are used, as a set.
     */
    private static HashMap<String, Boolean> recommendedIds;

    /**
     * Id to a one-entry map {"canDelete": "true" or "false"}, filled for every id named in
     * defaultMenuJSON.
     */
    private static HashMap<String, HashMap<String, String>> defaultMenuFlags;

    /**
     * Ids removed from the mobilelife default list; only the keys matter, and every value is an
     * empty string.
     */
    private static HashMap<String, String> mobileLifeExcludes;

    /**
     * Id indexes over the category maps; when an id appears in several categories, the last one
     * parsed wins.
     */
    private static HashMap<String, MenuEntity> subMenuById, rawMainMenuById, mainMenuById;

    private static MenuDao menuStore = new MenuDao();

    /**
     * Reads rawMainMenus, which only loadRawMenus fills, so that must run first; an unknown type
     * yields null from the map and throws here.
     */
    public static ArrayList<MenuEntity> getVisibleMenus(String type) {
        ArrayList<MenuEntity> out = new ArrayList<>();
        for (MenuEntity m : rawMainMenus.get(type)) {
            if (m.getShow().equals("1")) out.add(m);
        }
        return out;
    }

    /**
     * Returns the entries of newList whose ids are absent from userList. For example, user [a,b]
     * and new [b,c] give [c], and b is recorded as clicked so isUnclickedRecommend stops reporting
     * it.
     */
    public static ArrayList<MenuEntity> filterNewMenus(
            ArrayList<MenuEntity> userList, ArrayList<MenuEntity> newList) {
        ArrayList<MenuEntity> out = new ArrayList<>();
        HashMap<String, Boolean> seen = new HashMap<>();
        for (MenuEntity m : userList) {
            seen.put(m.getId(), true);
        }
        for (MenuEntity e : newList) {
            if (seen.containsKey(e.getId()) == false) {
                out.add(e);
            } else {
                DeviceInfo.putValue("menuclickdata", e.getId(), "true");
            }
        }
        return out;
    }

    public static HashMap<String, ArrayList<MenuEntity>> getMainMenus() {
        if (mainMenus == null) {
            loadMainMenus(readMenuConfig());
        }
        return mainMenus;
    }

    /**
     * Duplicate ids keep the last entry; used only as a membership set of the user's current ids.
     */
    private static HashMap<String, MenuEntity> toIdMap(ArrayList<MenuEntity> list) {
        HashMap<String, MenuEntity> map = new HashMap<>();
        for (MenuEntity item : list) {
            map.put(item.getId(), item);
        }
        return map;
    }

    /**
     * Appends tree nodes for the children of one menu group, at a fixed depth. For "submenu",
     * topNo must be a key of the submenu map. Visible nested submenus are walked first at the same
     * depth, so their customisable children land before the nested item's own node. For
     * "mobilelifesubmenu", every mobilelife catalog entry whose topPicNo equals topNo is added,
     * with no show check.
     */
    private static void collectCustomMenus(String type, String topNo,
                                           HashMap<String, MenuEntity> existing,
                                           ArrayList<TreeCustomMenuEntity> out, int depth) {
        if ("submenu".equals(type)) {
            for (MenuEntity item : getSubMenus().get(topNo)) {
                if ("1".equals(item.getShow())) {
                    // The recursion passes depth unchanged, so nested levels are flattened to the
                    // caller's depth.
                    if (item.getEnumType() == MenuType.submenu) {
                        collectCustomMenus("submenu", item.getParam(), existing, out, depth);
                    }
                    // Only entries flagged customFlag "1" become nodes; hidden entries are skipped
                    // together with their whole subtree.
                    if ("1".equals(item.getCustomFlag())) {
                        TreeCustomMenuEntity tm = new TreeCustomMenuEntity(depth, item);
                        if (existing.containsKey(item.getId())) {
                            tm.setCustom(true);
                        } else {
                            tm.setCustom(false);
                        }
                        // Non-deletable entries stay in the tree but cannot be toggled.
                        if (!item.isCanDelete()) {
                            tm.setCanCustom(false);
                        }
                        out.add(tm);
                    }
                }
            }
        } else if ("mobilelifesubmenu".equals(type)) {
            for (MenuEntity item : getMainMenus()
                    .get(PagerEntity.MainPagerType.mobilelife.toString())) {
                if (item.getTopPicNo().equals(topNo)) {
                    TreeCustomMenuEntity tm = new TreeCustomMenuEntity(depth, item);
                    if (existing.containsKey(item.getId())) {
                        tm.setCustom(true);
                    } else {
                        tm.setCustom(false);
                    }
                    if (!item.isCanDelete()) {
                        tm.setCanCustom(false);
                    }
                    out.add(tm);
                }
            }
        }
    }

    /**
     * Replaces the user's list for topNo with the nodes marked custom, in tree order, then
     * persists the whole user map, not just this category.
     */
    public static void saveCustomMenus(String topNo, ArrayList<TreeCustomMenuEntity> tree) {
        ArrayList<MenuEntity> menuList = new ArrayList<>();
        for (TreeCustomMenuEntity t : tree) {
            if (t.isCustom() == true) {
                menuList.add(t.getMenuEntity());
            }
        }
        userMenus.put(topNo, menuList);
        saveUserMenus();
    }

    public static void loadRawMenus(HashMap<String, Object> data) {
        parseRawMenus(data);
    }

    /**
     * Order matters. loadDefaultMenus creates defaultMenuFlags before the catalog loaders read it,
     * so the lazy path in getDefaultMenuFlags is not taken. buildDefaultMenuLists reads
     * mainMenuById and subMenuById directly, so it must follow both loaders. userMenus is reset to
     * empty, so the next getUserMenusMap reloads from the store.
     */
    public static void loadMenus(HashMap<String, Object> data, HashMap<String, String> configMap) {
        userMenus = new HashMap<>();
        HashMap<String, ArrayList<String>> defaults = loadDefaultMenus(configMap);
        loadMainMenus(data);
        loadSubMenus(data);
        loadRecommendIds(configMap);
        buildDefaultMenuLists(defaults);
    }

    /**
     * True only for a recommended id with no stored click value; markRecommendClicked and
     * filterNewMenus both write the value that turns it false.
     */
    public static boolean isUnclickedRecommend(MenuEntity menu) {
        boolean flag = false;
        if (recommendedIds.containsKey(menu.getId())) {
            String val = DeviceInfo.getValue("menuclickdata", menu.getId());
            if (val == null || "".equals(val)) {
                flag = true;
            }
        }
        return flag;
    }

    public static MenuEntity applyLoginParams(MenuEntity menu, String paramStr)
            throws UnsupportedEncodingException {
        return applyParamsMode(true, menu, paramStr);
    }

    public static MenuEntity applyParams(MenuEntity menu, String paramStr)
            throws UnsupportedEncodingException {
        return applyParamsMode(false, menu, paramStr);
    }

    /**
     * Works on a clone, so the catalog entry is untouched. Supplied params override the defaults
     * from ICBCNavigationService.resolveParam. For example, defaults {a:1,b:2} and supplied
     * {b:5,c:3} merge to {a:1,b:5,c:3}. An empty or null paramStr returns the clone unchanged.
     */
    public static MenuEntity applyParamsMode(boolean login, MenuEntity menu, String paramStr)
            throws UnsupportedEncodingException {
        MenuEntity result = (MenuEntity) menu.clone();
        if (paramStr == null || "".equals(paramStr)) {
            return result;
        }
        // paramStr is passed through ByteCodec.decode with flag 0 and read as UTF-8 before
        // parsing; the UnsupportedEncodingException of the signature comes from this constructor.
        HashMap<String, String> paramMap =
                ParamUtils.parseParams(new String(ByteCodec.decode(paramStr, 0), "UTF-8"));
        String defaultStr = ICBCNavigationService.resolveParam(login, menu);
        HashMap<String, String> defaultMap = ParamUtils.parseParams(defaultStr);
        HashMap<String, String> merged = new HashMap<>();
        for (String key : defaultMap.keySet()) {
            String val = defaultMap.get(key);
            if (paramMap.containsKey(key) == false) {
                merged.put(key, val);
            }
        }
        merged.putAll(paramMap);
        result = ICBCNavigationService.applyParam(login, result, ParamUtils.buildParams(merged));
        return result;
    }

    /**
     * With the session flag off, the result is the base catalog for topNo, scope-filtered for
     * mobilelife, minus entries whose logoutShow is "0". With it on, each stored user entry is
     * replaced by the current catalog copy with the same id, so stored JSON cannot override
     * catalog fields. A "more" item is then appended.
     */
    public static ArrayList<MenuEntity> getUserMenus(String topNo) {
        ArrayList<MenuEntity> result = new ArrayList<>();
        if (!SessionInfo.getInstance().isSessionFlagOn()) {
            HashMap<String, ArrayList<MenuEntity>> all = getBaseMenus();
            ArrayList<MenuEntity> filtered = filterMobileLife(all).get(topNo);
            for (MenuEntity m : filtered) {
                if (!"0".equals(m.getLogoutShow())) {
                    result.add(m);
                }
            }
        } else {
            for (MenuEntity menu : getUserMenusMap().get(topNo)) {
                if (!"selfreg".equalsIgnoreCase(menu.getId()) && menu.getShow().equals("1")) {
                    MenuEntity copy;
                    // Main catalog ids are looked up before submenu ids. A submenu copy shows its
                    // customName, and a stored androidthirdapp entry absent from both catalogs is
                    // kept as stored. Any other unknown id is dropped.
                    if (getMainMenuById().containsKey(menu.getId())) {
                        copy = (MenuEntity) getMainMenuById().get(menu.getId()).clone();
                        if (copy.getShow().equals("1")) {
                            result.add(copy);
                        }
                    } else if (getSubMenuById().containsKey(menu.getId())) {
                        copy = (MenuEntity) getSubMenuById().get(menu.getId()).clone();
                        copy.setName(copy.getCustomName());
                        if (copy.getShow().equals("1")) {
                            result.add(copy);
                        }
                    } else if (menu.getEnumType() == MenuType.androidthirdapp) {
                        result.add((MenuEntity) menu.clone());
                    }
                }
            }
            // An empty result, from a blank list or from every stored id having been removed or
            // hidden, falls back to the defaults, minus selfreg.
            if (result.size() == 0) {
                ArrayList<MenuEntity> defaults = copyDefaultMenus().get(topNo);
                for (MenuEntity m : defaults) {
                    if (!"selfreg".equalsIgnoreCase(m.getId())) {
                        result.add((MenuEntity) m.clone());
                    }
                }
            }
            // A copy of the list is stored before the more item is appended, so the stored list
            // never holds the more item.
            userMenus.put(topNo, new ArrayList<>(result));
            // Reassigns userMenus to a shallow copy whose mobilelife list is rebuilt, dropping
            // entries that are out of scope for the current area.
            userMenus = filterMobileLife(userMenus);
            result.add(createMoreMenu());
        }
        System.gc();
        return result;
    }

    public static HashMap<String, ArrayList<MenuEntity>> getSubMenus() {
        if (subMenus == null) {
            loadSubMenus(readMenuConfig());
        }
        return subMenus;
    }

    /**
     * Expects data to hold a "mainmenu" JSON object mapping each category to an array of menu
     * objects. canDelete is set only for ids found in the default flags; other entries keep the
     * value parsed from JSON.
     */
    private static void loadMainMenus(HashMap<String, Object> data) {
        JSONObject obj = (JSONObject) data.get("mainmenu");
        mainMenus = new HashMap<>();
        mainMenuById = new HashMap<>();
        for (String key : obj.keySet()) {
            ArrayList<MenuEntity> list = new ArrayList<>(
                    JSONObject.parseArray(obj.getJSONArray(key).toJSONString(), MenuEntity.class));
            for (MenuEntity m : list) {
                // On the lazy path, this call builds the flags and default lists before the id
                // maps are complete.
                if (getDefaultMenuFlags().containsKey(m.getId())) {
                    if ("true".equals(getDefaultMenuFlags().get(m.getId()).get("canDelete"))) {
                        m.setCanDelete(true);
                    } else {
                        m.setCanDelete(false);
                    }
                }
                mainMenuById.put(m.getId(), m);
            }
            mainMenus.put(key, list);
        }
    }

    /**
     * Returns whether the id is a recommended one; only then is the click stored, under the same
     * "menuclickdata" key used by isUnclickedRecommend.
     */
    public static boolean markRecommendClicked(MenuEntity menu) {
        boolean result = false;
        if (recommendedIds.containsKey(menu.getId())) {
            DeviceInfo.putValue("menuclickdata", menu.getId(), "true");
            result = true;
        }
        return result;
    }

    /**
     * On first use, reads the params JSON and builds both the flags and the default lists, so the
     * default lists are rebuilt as a side effect.
     */
    public static HashMap<String, HashMap<String, String>> getDefaultMenuFlags() {
        if (defaultMenuFlags == null) {
            HashMap<String, String> params = readMenuParams();
            HashMap<String, ArrayList<String>> defaults = loadDefaultMenus(params);
            buildDefaultMenuLists(defaults);
        }
        return defaultMenuFlags;
    }

    /**
     * The null check comes before getId, so a null menu gives false; an entry with a null id would
     * throw.
     */
    public static boolean isEwallet5(MenuEntity menu) {
        return menu != null && menu.getId().equals("ewallet_5");
    }

    /**
     * Appends in place to the live mobilelife list without saving; callers persist with
     * saveUserMenus.
     */
    public static void addMobileLifeMenu(MenuEntity m) {
        ArrayList<MenuEntity> mobileList =
                getUserMenusMap().get(PagerEntity.MainPagerType.mobilelife.toString());
        mobileList.add(m);
    }

    /**
     * The list placed here is the one held by defaultMenus, because copyDefaultMenus copies only
     * the outer map. The map is then scope-filtered and saved.
     */
    public static void resetUserMenu(String topNo) {
        ArrayList<MenuEntity> defaults = copyDefaultMenus().get(topNo);
        userMenus.put(topNo, defaults);
        userMenus = filterMobileLife(userMenus);
        saveUserMenus();
    }

    /**
     * Same parsing as loadMainMenus, but without canDelete flags or default lists, giving the
     * catalog that getVisibleMenus and getRawMainMenuById read.
     */
    private static void parseRawMenus(HashMap<String, Object> data) {
        JSONObject obj = (JSONObject) data.get("mainmenu");
        rawMainMenus = new HashMap<>();
        rawMainMenuById = new HashMap<>();
        for (String key : obj.keySet()) {
            ArrayList<MenuEntity> list = new ArrayList<>(
                    JSONObject.parseArray(obj.getJSONArray(key).toJSONString(), MenuEntity.class));
            for (MenuEntity m : list) {
                rawMainMenuById.put(m.getId(), m);
            }
            rawMainMenus.put(key, list);
        }
    }

    /**
     * Loading main menus also rebuilds mainMenus, so this lazy getter and getMainMenus fill each
     * other.
     */
    public static HashMap<String, MenuEntity> getMainMenuById() {
        if (mainMenuById == null) {
            loadMainMenus(readMenuConfig());
        }
        return mainMenuById;
    }

    /**
     * Parses stored JSON of category to menu array. The first time on a device, each category also
     * gets its recommended menus that are not already present. Any parse failure returns the
     * defaults instead of throwing.
     */
    public static HashMap<String, ArrayList<MenuEntity>> parseUserMenus(String jsonStr) {
        HashMap<String, ArrayList<MenuEntity>> result = new HashMap<>();
        try {
            JSONObject root = JSONObject.parseObject(jsonStr);
            for (String key : root.keySet()) {
                ArrayList<MenuEntity> list = new ArrayList<>(JSONObject
                        .parseArray(root.getJSONArray(key).toJSONString(), MenuEntity.class));
                result.put(key, list);
            }
            if (isAddFlagUnset()) {
                // The flag is written before the merge, so the merge runs once per device key
                // prefix, even if the result is never saved.
                setAddFlag();
                for (String k : result.keySet()) {
                    ArrayList<MenuEntity> target = result.get(k);
                    if (recommendedMenus.containsKey(k)) {
                        ArrayList<MenuEntity> rec = recommendedMenus.get(k);
                        if (rec.size() > 0) {
                            ArrayList<MenuEntity> newOnly = filterNewMenus(target, rec);
                            target.addAll(newOnly);
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = copyDefaultMenus();
        }
        return result;
    }

    /**
     * Expects a "submenu" object whose keys are parent submenu params; canDelete is handled as in
     * loadMainMenus.
     */
    private static void loadSubMenus(HashMap<String, Object> data) {
        JSONObject obj = (JSONObject) data.get("submenu");
        subMenus = new HashMap<>();
        subMenuById = new HashMap<>();
        for (String key : obj.keySet()) {
            ArrayList<MenuEntity> list = new ArrayList<>(
                    JSONObject.parseArray(obj.getJSONArray(key).toJSONString(), MenuEntity.class));
            for (MenuEntity m : list) {
                if (getDefaultMenuFlags().containsKey(m.getId())) {
                    if ("true".equals(getDefaultMenuFlags().get(m.getId()).get("canDelete"))) {
                        m.setCanDelete(true);
                    } else {
                        m.setCanDelete(false);
                    }
                }
                subMenuById.put(m.getId(), m);
            }
            subMenus.put(key, list);
        }
    }

    public static boolean isEwallet1(MenuEntity menu) {
        return menu != null && menu.getId().equals("ewallet_1");
    }

    /**
     * Reads subMenuById without the lazy load. It scans for a submenu-type entry whose param
     * matches and returns the first found in hash order; no match gives null.
     */
    public static MenuEntity findSubMenuByParam(String param) {
        for (String k : subMenuById.keySet()) {
            MenuEntity e = subMenuById.get(k);
            if (e.getEnumType() == MenuType.submenu && e.getParam().equals(param)) {
                return e;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<TreeCustomMenuEntity> buildMenuTree(String topNo) {
        ArrayList<TreeCustomMenuEntity> tree = new ArrayList<>();
        ArrayList<MenuEntity> source;
        if (topNo.equals(PagerEntity.MainPagerType.mobilelife.toString())) {
            source = filterMobileLife(getMainMenus()).get(topNo);
        } else {
            source = getMainMenus().get(topNo);
        }
        // userMenus must already hold topNo; a missing key makes toIdMap throw.
        HashMap<String, MenuEntity> existing = toIdMap(userMenus.get(topNo));
        for (MenuEntity item : source) {
            if (!"selfreg".equalsIgnoreCase(item.getId())) {
                if (MenuType.moremenu != item.getEnumType()) {
                    if ("1".equals(item.getShow())) {
                        if ("".equals(item.getTopPicNo())) {
                            TreeCustomMenuEntity tm = new TreeCustomMenuEntity(1, item);
                            if (existing.containsKey(item.getId())) {
                                tm.setCustom(true);
                            } else {
                                tm.setCustom(false);
                            }
                            if (!item.isCanDelete()) {
                                tm.setCanCustom(false);
                            }
                            tree.add(tm);
                            // A group's children come from param for a submenu, from loginParam
                            // when only the login type is submenu, and from picNo for a mobilelife
                            // group.
                            if (item.getEnumType() == MenuType.submenu) {
                                collectCustomMenus("submenu", item.getParam(), existing, tree, 2);
                            } else if (item.getEnumLoginType() == MenuType.submenu) {
                                collectCustomMenus("submenu", item.getLoginParam(), existing, tree,
                                        2);
                            } else if (item.getEnumType() == MenuType.mobilelifesubmenu) {
                                collectCustomMenus("mobilelifesubmenu", item.getPicNo(), existing,
                                        tree, 2);
                            }
                        }
                    }
                }
            }
        }
        // Third-party app entries come from the same list that existing was built from, so each is
        // marked custom; they are appended after all catalog nodes.
        for (MenuEntity e : userMenus.get(topNo)) {
            if (e.getEnumType() == MenuType.androidthirdapp) {
                TreeCustomMenuEntity tm = new TreeCustomMenuEntity(1, e);
                if (existing.containsKey(e.getId())) {
                    tm.setCustom(true);
                } else {
                    tm.setCustom(false);
                }
                tree.add(tm);
            }
        }
        return tree;
    }

    public static HashMap<String, MenuEntity> getSubMenuById() {
        if (subMenuById == null) {
            loadSubMenus(readMenuConfig());
        }
        return subMenuById;
    }

    private static void loadRecommendIds(HashMap<String, String> configMap) {
        recommendedIds = new HashMap<>();
        recommendedMenus = new HashMap<>();
        try {
            // Groups separated by '@', each "code:id|id|..."; only code 16 is read
            String raw = configMap.get("newMenuRecommend");
            // An empty or absent value leaves both maps empty. A code-16 group without a colon
            // throws, and the catch keeps whatever was added before it.
            if (raw != null && raw.length() > 0) {
                String[] groups = raw.split("@");
                for (String g : groups) {
                    String[] parts = g.split(":");
                    if (parts[0].equals("16")) {
                        for (String id : parts[1].split("\\|")) {
                            recommendedIds.put(id, true);
                            // An id found in several categories is added to each one, and each
                            // entry added is the shared catalog instance.
                            for (String catKey : getBaseMenus().keySet()) {
                                for (MenuEntity m : getBaseMenus().get(catKey)) {
                                    if (m.getId().equals(id)) {
                                        if (recommendedMenus.containsKey(catKey)) {
                                            ArrayList<MenuEntity> arr =
                                                    recommendedMenus.get(catKey);
                                            arr.add(m);
                                            recommendedMenus.put(catKey, arr);
                                        } else {
                                            ArrayList<MenuEntity> arr = new ArrayList<>();
                                            arr.add(m);
                                            recommendedMenus.put(catKey, arr);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isEwallet5Item(MenuEntity e) {
        return e != null && e.getId().equals("ewallet_5");
    }

    /**
     * Searches the live user list, not the catalog, and returns the stored instance, so changes to
     * it affect userMenus.
     */
    public static MenuEntity findMobileLifeMenu(String id) {
        ArrayList<MenuEntity> mobileList =
                getUserMenusMap().get(PagerEntity.MainPagerType.mobilelife.toString());
        for (MenuEntity e : mobileList) {
            if (id.equals(e.getId())) {
                return e;
            }
        }
        return null;
    }

    /**
     * An empty map counts as unloaded too, so clearing userMenus forces a reload on next access.
     */
    public static HashMap<String, ArrayList<MenuEntity>> getUserMenusMap() {
        if (userMenus == null || userMenus.size() == 0) {
            initUserMenus();
        }
        return userMenus;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, ArrayList<String>> loadDefaultMenus(
            HashMap<String, String> configMap) {
        HashMap<String, ArrayList<String>> result = new HashMap<>();
        defaultMenuFlags = new HashMap<>();
        mobileLifeExcludes = new HashMap<>();
        try {
            result = JSONObject.parseObject(configMap.get("defaultMenuJSON"),
                    new StringListMapType());
            ArrayList<String> deletable =
                    JSONObject.parseObject(configMap.get("defaultMenuCanDelete"),
                            new StringListType());
            ArrayList<String> excludeList =
                    JSONObject.parseObject(configMap.get("defaultMobileLifeMenuExclude"),
                            new StringListRefType());
            for (String ex : excludeList) {
                mobileLifeExcludes.put(ex, "");
            }
            HashSet<String> delSet = new HashSet<>();
            for (String d : deletable) {
                delSet.add(d);
            }
            // Each id named in any category gets a flag; an id in several categories gets the same
            // flag each time.
            for (String cat : result.keySet()) {
                ArrayList<String> ids = result.get(cat);
                for (String id : ids) {
                    HashMap<String, String> flags = new HashMap<>();
                    if (delSet.contains(id)) {
                        flags.put("canDelete", "true");
                    } else {
                        flags.put("canDelete", "false");
                    }
                    defaultMenuFlags.put(id, flags);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns category id lists into entity lists, looking in the main index first, then the submenu
     * index, and skipping ids found in neither. An empty id list means the whole base catalog for
     * that category.
     */
    private static void buildDefaultMenuLists(HashMap<String, ArrayList<String>> idMap) {
        try {
            defaultMenus = new HashMap<>();
            for (String cat : idMap.keySet()) {
                ArrayList<MenuEntity> menuList = new ArrayList<>();
                ArrayList<String> ids = idMap.get(cat);
                ArrayList<MenuEntity> resolved;
                if (ids.size() == 0) {
                    resolved = getBaseMenus().get(cat);
                } else {
                    resolved = new ArrayList<>();
                    for (String id : ids) {
                        if (mainMenuById.containsKey(id)) {
                            resolved.add(mainMenuById.get(id));
                        } else if (subMenuById.containsKey(id)) {
                            resolved.add(subMenuById.get(id));
                        }
                    }
                }
                // For mobilelife, an empty id list yields the freshly built list from
                // getBaseMenus, so these removals never touch the main catalog. The index steps
                // back after each removal so the next element is not skipped.
                if (cat.equals(PagerEntity.MainPagerType.mobilelife.toString())) {
                    for (int i = 0; i < resolved.size(); i++) {
                        if (mobileLifeExcludes.containsKey(resolved.get(i).getId())) {
                            resolved.remove(i);
                            i--;
                        }
                    }
                }
                defaultMenus.put(cat, resolved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires show "1" and an area match. The match holds when busiScope is "0", the current area
     * code is "0", or the two are equal: scope "A" with area "B" fails, scope "A" with area "A"
     * passes. A mobilelifesubmenu also needs at least one in-scope child, a mobilelife entry needs
     * nothing more, and any other type is rejected.
     */
    private static boolean isVisibleInScope(MenuEntity entity) {
        boolean base = false;
        boolean nodeVisible = false;
        boolean topVisible = false;
        nodeVisible = "1".equals(entity.getShow());
        if (!"0".equals(entity.getBusiScope())
                && !"0".equals(AppConfig.getInstance().getCurrentAreaCode())
                && !AppConfig.getInstance().getCurrentAreaCode()
                .equals(entity.getBusiScope())) {
            topVisible = false;
        } else {
            topVisible = true;
        }
        if (entity.getEnumType() == MenuType.mobilelifesubmenu) {
            ArrayList<MenuEntity> subItems = findMobileLifeChildren(entity.getPicNo());
            base = subItems.size() > 0;
        } else if (entity.getEnumType() == MenuType.mobilelife) {
            base = true;
        } else {
            base = false;
        }
        return nodeVisible && topVisible && base;
    }

    /**
     * Serialises the whole user map, every category, and returns MenuDao's result unchanged.
     */
    public static String[] saveUserMenus() {
        String jsonStr = JSONObject.toJSONString(userMenus);
        return menuStore.saveMenu(SessionInfo.getInstance().getCurrentCisNum(), jsonStr);
    }

    // Walks up the parent chain and hides the menu if any ancestor is hidden
    public static MenuEntity resolveMenu(String id) {
        // findMenuById returns a clone, so hiding it affects only the returned copy. An unknown id
        // gives null, and a mobilelifesubmenu entry is returned without walking.
        MenuEntity menu = findMenuById(id);
        MenuEntity parent = null;
        boolean done = false;
        try {
            if (menu != null && menu.getEnumType() != MenuType.mobilelifesubmenu) {
                parent = (MenuEntity) menu.clone();
                done = false;
            } else {
                done = true;
            }
        } catch (Exception ignored) {
            done = true;
        }
        while (done == false) {
            try {
                String pid = parent.getParentId();
                // A "mainmenu_"-prefixed parent id is cut after its first underscore and looked up
                // by id: "mainmenu_x_y" becomes "x_y". Any other parent id is matched as a submenu
                // param.
                if (pid.startsWith("mainmenu_")) {
                    String realId = pid.substring(pid.indexOf("_") + 1);
                    parent = getMainMenuById().get(realId);
                } else {
                    parent = findSubMenuByParam(pid);
                }
                if (parent != null && "0".equals(parent.getShow())) {
                    menu.setShow("0");
                    return menu;
                }
            } catch (Exception ignored) {
                parent = null;
            }
            if (parent == null) {
                done = true;
            } else {
                done = false;
            }
        }
        return menu;
    }

    /**
     * Copies the map and swaps in a rebuilt mobilelife list, so the input's own lists are not
     * changed. The other categories share their lists with the input, and the map must contain a
     * mobilelife key.
     */
    private static HashMap<String, ArrayList<MenuEntity>> filterMobileLife(
            HashMap<String, ArrayList<MenuEntity>> all) {
        HashMap<String, ArrayList<MenuEntity>> clone =
                (HashMap<String, ArrayList<MenuEntity>>) all.clone();
        ArrayList<MenuEntity> filtered = new ArrayList<>();
        for (MenuEntity m : clone
                .get(PagerEntity.MainPagerType.mobilelife.toString())) {
            if (m.getEnumType() == MenuType.mobilelifesubmenu
                    || m.getEnumType() == MenuType.mobilelife) {
                if (isVisibleInScope(m)) {
                    filtered.add(m);
                }
            } else {
                filtered.add(m);
            }
        }
        clone.put(PagerEntity.MainPagerType.mobilelife.toString(), filtered);
        return clone;
    }

    /**
     * Does nothing beyond creating the map when the session flag is off. Otherwise it loads the
     * stored JSON, or the defaults with each list freshly copied, and saves at once, so any
     * recommendations merged in or defaults chosen are stored immediately.
     */
    public static void initUserMenus() {
        if (userMenus == null) {
            userMenus = new HashMap<>();
        }
        if (SessionInfo.getInstance().isSessionFlagOn()) {
            String[] res = menuStore.getMenu(SessionInfo.getInstance().getCurrentCisNum());
            String jsonStr = res[1];
            if (!"".equals(jsonStr)) {
                // Clears and refills the existing map instance rather than replacing it, so
                // references held elsewhere see the reload.
                userMenus.clear();
                userMenus.putAll(parseUserMenus(jsonStr));
            } else {
                userMenus.clear();
                HashMap<String, ArrayList<MenuEntity>> defaults = copyDefaultMenus();
                for (String k : defaults.keySet()) {
                    userMenus.put(k, new ArrayList<>(defaults.get(k)));
                }
            }
            saveUserMenus();
        }
    }

    /**
     * Applies the same area rule as isVisibleInScope but ignores show, returning the in-scope
     * mobilelife entries whose topPicNo equals id.
     */
    public static ArrayList<MenuEntity> findMobileLifeChildren(String id) {
        ArrayList<MenuEntity> result = new ArrayList<>();
        ArrayList<MenuEntity> all =
                getMainMenus().get(PagerEntity.MainPagerType.mobilelife.toString());
        for (MenuEntity m : all) {
            if (m.getTopPicNo().equals(id)) {
                if ("0".equals(m.getBusiScope())
                        || "0".equals(AppConfig.getInstance().getCurrentAreaCode())
                        || AppConfig.getInstance().getCurrentAreaCode()
                        .equals(m.getBusiScope())) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    public static boolean isAddFlagUnset() {
        // The key is per device prefix, so the one-time recommendation merge in parseUserMenus is
        // tracked separately for each prefix.
        String flag = DeviceInfo.getValue("menuclickdata", DeviceInfo.getKeyPrefix() + "_AddFlag");
        return flag == null || "".equals(flag);
    }

    /**
     * Main ids take precedence over submenu ids; the result is a clone callers may modify, or null
     * when the id is unknown.
     */
    private static MenuEntity findMenuById(String id) {
        MenuEntity menu = null;
        if (getMainMenuById().containsKey(id)) {
            menu = (MenuEntity) getMainMenuById().get(id).clone();
        }
        if (menu == null) {
            if (getSubMenuById().containsKey(id)) {
                menu = (MenuEntity) getSubMenuById().get(id).clone();
            }
        }
        return menu;
    }

    public static void setAddFlag() {
        DeviceInfo.putValue("menuclickdata", DeviceInfo.getKeyPrefix() + "_AddFlag", "true");
    }

    /**
     * Null until loadRawMenus has run; there is no lazy load here.
     */
    public static HashMap<String, MenuEntity> getRawMainMenuById() {
        return rawMainMenuById;
    }

    private static HashMap<String, Object> readMenuConfig() {
        return JSONObject.parseObject(AppConfig.getInstance().getMenuJson(), HashMap.class);
    }

    private static HashMap<String, String> readMenuParams() {
        return JSONObject.parseObject(AppConfig.getInstance().getConfigJson(), HashMap.class);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, ArrayList<MenuEntity>> copyDefaultMenus() {
        return (HashMap<String, ArrayList<MenuEntity>>) defaultMenus.clone();
    }

    /**
     * The mobilelife category is cut to visible top-level entries (empty topPicNo and show "1").
     * The other categories share their lists with mainMenus.
     */
    private static HashMap<String, ArrayList<MenuEntity>> getBaseMenus() {
        HashMap<String, ArrayList<MenuEntity>> base = getMainMenus();
        @SuppressWarnings("unchecked")
        HashMap<String, ArrayList<MenuEntity>> copy = (HashMap<String, ArrayList<MenuEntity>>) base.clone();
        ArrayList<MenuEntity> filtered = new ArrayList<>();
        for (MenuEntity m : base.get(PagerEntity.MainPagerType.mobilelife.toString())) {
            if (m.getTopPicNo().equals("") && m.getShow().equals("1")) {
                filtered.add(m);
            }
        }
        copy.put(PagerEntity.MainPagerType.mobilelife.toString(), filtered);
        return copy;
    }

    /**
     * Built fresh on each call and appended after the stored copy in getUserMenus, so it is never
     * saved; buildMenuTree skips this type.
     */
    private static MenuEntity createMoreMenu() {
        MenuEntity more = new MenuEntity();
        more.setId("moremenu");
        more.setName("更多功能");
        more.setIcon("moremenu");
        more.setType(MenuType.moremenu.toString());
        more.setCanDrag(false);
        more.setCanDelete(false);
        return more;
    }

}
