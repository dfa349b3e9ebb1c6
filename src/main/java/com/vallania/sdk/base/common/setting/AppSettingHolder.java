/*
 * Holds the one shared AppSettings, built when this class first loads.
 */
package com.vallania.sdk.base.common.setting;

public abstract class AppSettingHolder {

    public static final AppSettings instance = new AppSettings();
}
