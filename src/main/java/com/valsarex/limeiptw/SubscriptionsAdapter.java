/*
 * Adapts a list of PackData to a ListView, one subscriptions_item row per pack. getView inflates a
 * row only when no recycled view is given and caches its child views in a ViewHolder kept in the
 * view's tag. Each row then shows either the logo or the priceSetting label, chosen by whether the
 * pack's SKU is in DataUtils.packList. The channel, price and term lines are each built as a gray
 * label span followed by a black value span.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsarex.limeiptw.Data.PackData;

import java.util.ArrayList;

public class SubscriptionsAdapter extends BaseAdapter {

    /**
     * The caller's list is stored as given, not copied, and getCount reads its size on every call.
     */
    private final ArrayList<PackData> packDatas;
    private final LayoutInflater inflater;

    public SubscriptionsAdapter(@NonNull  Context context, ArrayList<PackData> packDatas) {
        this.packDatas = packDatas;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return packDatas.size();
    }

    @Override
    public PackData getItem(int position) {
        return packDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gets the right layout params and
            // leaves attaching the row to the ListView.
            convertView = inflater.inflate(R.layout.subscriptions_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.nameTextView = convertView.findViewById(R.id.nameTextView);
            viewHolder.channelsTextView = convertView.findViewById(R.id.channelsTextView);
            viewHolder.priceTitle = convertView.findViewById(R.id.priceTitle);
            viewHolder.termTitle = convertView.findViewById(R.id.termTitle);

            // The tag holds the same holder object, so the logo and priceSetting lookups made
            // after setTag still reach it.
            convertView.setTag(viewHolder);
            viewHolder.logo = convertView.findViewById(R.id.logo);
            viewHolder.priceSetting = convertView.findViewById(R.id.priceSetting);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }



        PackData pack = getItem(position);

        // Both views are hidden first because a recycled row may still show the previous pack's
        // state. Exactly one is then made visible: priceSetting when the SKU is absent from
        // packList, the logo otherwise.
        viewHolder.logo.setVisibility(View.GONE);
        viewHolder.priceSetting.setVisibility(View.GONE);
        if (DataUtils.packList.indexOf(pack.getSku()) < 0) {
            viewHolder.priceSetting.setVisibility(View.VISIBLE);
        } else {
            viewHolder.logo.setVisibility(View.VISIBLE);
        }


        viewHolder.nameTextView.setText(String.format("", pack.getName()));

        // The label counts the channel list, so a pack with 3 channels shows "Каналов (3)", all in
        // gray.
        Spannable word = new SpannableString("Каналов ("+pack.getChannels().size()+")");
        word.setSpan(new ForegroundColorSpan(Color.GRAY), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.channelsTextView.setText(word);

        // Strip the surrounding brackets from the list's string form
        String channels = pack.getChannels()+"";

        // Applied to a list string such as "[A, B]", the first step gives "A, B]" and the second
        // gives "A, B". An empty list "[]" becomes an empty string.
        channels = channels.substring(0,0) + channels.substring(1);
        channels = channels.substring(0,channels.length()-1) + channels.substring(channels.length());

        Spannable wordTwo = new SpannableString(": " + channels);

        wordTwo.setSpan(new ForegroundColorSpan(android.graphics.Color.BLACK), 0, wordTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps the earlier gray span, so the line reads as a gray count followed by the
        // black channel names.
        viewHolder.channelsTextView.append(wordTwo);


        Spannable word_price = new SpannableString("Стоимость:");
        word_price.setSpan(new ForegroundColorSpan(Color.GRAY), 0, word_price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.priceTitle.setText(word_price);

        Spannable wordTwo_price = new SpannableString(" " +pack.getPrice()+ "");
        wordTwo_price.setSpan(new ForegroundColorSpan(android.graphics.Color.BLACK), 0, wordTwo_price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.priceTitle.append(wordTwo_price);

        Spannable word_term = new SpannableString("");
        word_term.setSpan(new ForegroundColorSpan(Color.GRAY), 0, word_term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.termTitle.setText(word_term);

        // The term value gets a leading space and a black span, and is appended after the term
        // label.
        Spannable wordTwo_term = new SpannableString(" " +pack.getTerm());
        wordTwo_term.setSpan(new ForegroundColorSpan(android.graphics.Color.BLACK), 0, wordTwo_term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.termTitle.append(wordTwo_term);


        return convertView;
    }

    /**
     * Holds the row's child views so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private TextView nameTextView;
        private TextView channelsTextView;
        private ImageView logo;
        private TextView priceTitle;
        private TextView termTitle;
        private TextView priceSetting;
    }
}
