/*
 * Holds the storage directory for collections, built at class load as AppPaths.BASE_DIR followed
 * by ".collection/".
 */
package com.icbc.im.connection;

import com.icbc.im.config.AppPaths;

public class CollectionConfig {
    //存储路径
    public static String collectionPath = AppPaths.BASE_DIR + ".collection" + "/";
    String prefix = "";
    private Observer listener = null;

}
