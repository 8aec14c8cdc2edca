package com.yc.klct.model;

import com.android.base.helper.Pref;

/**
 * A model kept in Pref under its class name: save() stores it, Pref.get(Class) reads it back.
 */
public class BaseVmAndRemember extends BaseVm implements Pref.Rememberable {

    @Override
    public String getStorageKey() {
        return getClass().getName();
    }

    public void save() {
        Pref.remember(this);
    }
}
