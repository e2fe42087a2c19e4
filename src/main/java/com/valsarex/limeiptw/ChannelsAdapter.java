/*
 * Channel list adapter that keeps the base adapter's behaviour and only chooses the favourite icon
 * for each channel id.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.valsarex.limeiptw.Data.Channel;

import java.util.LinkedHashMap;
import java.util.List;

class ChannelsAdapter extends ChannelsBaseAdapter {
    private final VectorDrawableCompat starBorderDrawable;

    ChannelsAdapter(final Context context, LinkedHashMap<Long, Channel> mChannels, List<Long> ids,
                    ChannelsBaseFragment.IFavOperations mFavOperations, ChannelsBaseFragment.ChanFrgTlsLoad chanFrgTlsLoad,
                    ChannelsBaseAdapter.IFavChanClick mIFavChanClick) {
        super(context, mChannels, ids, mFavOperations, chanFrgTlsLoad, mIFavChanClick);
        // The border star is loaded once here and reused for every row.
        starBorderDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_star_border_black, null);
    }

    @Override
    protected Drawable getFavIcon(long id) {
        // Ids that iFavOperations reports as favourites get the base class's starDrawable; all
        // other ids get the border star.
        return iFavOperations.contains(id) ? starDrawable : starBorderDrawable;
    }
}
