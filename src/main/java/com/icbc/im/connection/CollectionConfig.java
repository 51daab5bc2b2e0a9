package com.icbc.im.connection;

import com.icbc.im.config.AppPaths;

public class CollectionConfig {
    //存储路径
    public static String collectionPath = AppPaths.basePath + ".collection" + "/";
    String prefix = "";
    private Observer listener = null;

}
