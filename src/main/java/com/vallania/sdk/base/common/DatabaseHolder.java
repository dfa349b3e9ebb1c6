/*
 * Lazily creates one CampaignDbHelper from the context field and reuses it afterwards, so context
 * must be set before the first getDbHelper call.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

import com.vallania.sdk.base.common.campaign.db.CampaignDbHelper;
import com.vallania.sdk.base.common.util.ObjectUtils;

public final class DatabaseHolder {

    public Context context;

    public CampaignDbHelper dbHelper;

    public final CampaignDbHelper getDbHelper() {
        if (ObjectUtils.isNull(dbHelper))
            dbHelper = new CampaignDbHelper(context);
        return dbHelper;
    }

}
