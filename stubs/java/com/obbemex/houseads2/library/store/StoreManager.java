// Stand-in for the maker's house-ads library class com.obbemex.houseads2.library.store.StoreManager (not to be
// fetched): keeps the app's edition and store, with the enum values the app uses.
package com.obbemex.houseads2.library.store;

public class StoreManager {

    public enum VERSION {
        LITE
    }

    public enum STORE {
        PLAY
    }

    private static VERSION sVersion;
    private static STORE sStore;

    public static void init(VERSION version, STORE store) {
        sVersion = version;
        sStore = store;
    }
}
