/*
 * Lists the subscription packs and opens a details dialog for each one, forwarding purchase
 * requests to the host activity through ISubPacks. onCreateView either restores the pack list from
 * saved state or builds it from PacksSubs in an AsyncTask. In both cases it then sends a message
 * to a main-thread Handler, which creates the SubscriptionsAdapter once the list and a context are
 * present. onSaveInstanceState stores the same list under PACK_DATAS for the next restore.
 */
package com.valsarex.limeiptw;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valsarex.limeiptw.Data.PackData;
import com.valsarex.limeiptw.Data.PacksSubs;
import com.valsarex.limeiptw.Data.Subscription;

import java.util.ArrayList;

public class SubscriptionsFragment extends Fragment {

    public final static String TAG = "SUBSCRIPTIONS_FRAGMENT";

    public static final String PACK_DATAS = "PACK_DATAS";
    private ArrayList<PackData> packDatas;
    private ISubPacks iSubPacks;

    private View view;

    /**
     * The host must implement this, since onAttach casts the context and throws ClassCastException
     * otherwise.
     */
    public interface ISubPacks {
        void subOnPackPut(String sku);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        iSubPacks = (ISubPacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.subscriptions_fragment, container, false);
        final ListView listView = view.findViewById(R.id.listView);

        // The Handler is created in onCreateView on the main thread, so handleMessage runs there.
        // It does nothing when the fragment has lost its context or no list has been loaded.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Context context = getContext();
                if (context == null || packDatas == null) {
                    return false;
                }
                SubscriptionsAdapter subscriptionsAdapter = new SubscriptionsAdapter(context, packDatas);
                listView.setAdapter(subscriptionsAdapter);
                return false;
            }
        });

        // A restored list is used directly and skips the background load.
        if(savedInstanceState != null && savedInstanceState.getParcelableArrayList(PACK_DATAS) != null) {
            packDatas = savedInstanceState.getParcelableArrayList(PACK_DATAS);
            handler.sendEmptyMessage(0);
        }
        else {
            final ArrayList<PackData> loadedPacks = new ArrayList<>();
            // Only the finished list is assigned to packDatas, in onPostExecute on the main
            // thread, so the field is never written from the background thread.
            new AsyncTask<Void, Void, ArrayList<PackData>>() {
                @Override
                protected ArrayList<PackData> doInBackground(Void... params) {
                    // Each Subscription is copied field by field into a PackData, which is
                    // Parcelable so it can go into the saved-state bundle.
                    for (Subscription subscription : PacksSubs.getInstance().getPacks()) {
                        loadedPacks.add(new PackData(subscription.getSku(), subscription.getName(), subscription.getChannels(), subscription.getPrice(), subscription.getDuration()));
                    }
                    return loadedPacks;
                }

                @Override
                protected void onPostExecute(ArrayList<PackData> loadedPacks) {
                    packDatas = loadedPacks;
                    // Going through the handler means this path gets the same null checks as the
                    // restore path.
                    handler.sendEmptyMessage(0);
                }
            }.execute();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The SKU is captured here for the dismiss button's listener.
                final String packs_sub = ((PackData) parent.getItemAtPosition(position)).getSku();

                final Dialog dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.if_sub_buy_message);

                TextView subText = dialog.findViewById(R.id.subInfo);
                subText.setMovementMethod(ScrollingMovementMethod.getInstance());

                Button btnDismiss = dialog.findViewById(R.id.sub_dismiss);

                String string_sub;
                // A SKU not in packList gets the generic subscriptions text, centered. A listed
                // SKU gets a detail text built from price, channel count, term and the channel
                // names, plus a subscribe label on the button.
                if (DataUtils.packList.indexOf(packs_sub) < 0) {
                    subText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                    string_sub = getResources().getString(R.string.string_subs);
                    btnDismiss.setText("");
                }
                else {

                    String chann = ((PackData) parent.getItemAtPosition(position)).getChannels() + "";

                    // This is the same bracket stripping as in the adapter, so "[A, B]" becomes
                    // "A, B".
                    chann = chann.substring(0,0) + chann.substring(1);
                    chann = chann.substring(0,chann.length()-1) + chann.substring(chann.length());

                    string_sub = "  Стоимость подписки: <b>"+((PackData) parent.getItemAtPosition(position)).getPrice()+
                            ""+((PackData) parent.getItemAtPosition(position)).getChannels().size()+
                            ""+((PackData) parent.getItemAtPosition(position)).getTerm()+
                            ""+getString(R.string.price_sub)+
                            ""+getString(R.string.price_sub_text) +
                            ""+chann+
                            "";

                    btnDismiss.setText("Оформить подписку");
                }

                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The purchase starts only for a SKU in packList; for any other SKU the
                        // button just closes the dialog.
                        if (DataUtils.packList.indexOf(packs_sub) >= 0) iSubPacks.subOnPackPut(packs_sub);
                        dialog.dismiss();
                    }
                });

                TextView title = dialog.findViewById(R.id.name_sub);
                title.setText(""+((PackData) parent.getItemAtPosition(position)).getName() + "\"");

                // The text goes through Html.fromHtml, so the <b> tag in the detail string renders
                // as bold.
                subText.setText(Html.fromHtml(string_sub));

                dialog.show();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // packDatas is still null if the background load has not finished yet. In that case the
        // restore check in onCreateView sees null and loads the list again.
        outState.putParcelableArrayList(PACK_DATAS, packDatas);
    }
}
