/*
 * Channel-list fragment whose star tap toggles a favourite: adding happens at once, while removal
 * waits for the user to confirm in a dialog. newInstance packs the fragment id and source with
 * getBundle, which onCreateView reads back.
 */
package com.valsarex.limeiptw;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ChannelsFragment extends ChannelsBaseFragment {

    /**
     * Фабричный метод для создания фрагмента с отображением каналов
     * @param source - код кнопки, с которой перешли
     * @return - Ссылка на созданный фрагмент с параметрами
     */
    public static ChannelsFragment newInstance(int idFrg, String source){
        // Create it through this rather than the bare constructor, since onCreateView needs the id
        // and source arguments.
        ChannelsFragment f = new ChannelsFragment();
        f.setArguments(getBundle(idFrg, source));
        return f;
    }

    @Override
    protected ChannelsBaseAdapter.IFavChanClick getIFavChanClick() {
        return new ChannelsBaseAdapter.IFavChanClick() {
            @Override
            public void click(final long idChan) {
                // Only removal asks for confirmation: Yes removes the channel, while No or
                // cancelling the dialog leaves it a favourite.
                if (iFavOperations.contains(idChan)) {

                    final Dialog dialog = new Dialog(getContext());

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.exit_message);
                    dialog.setCancelable(true);

                    TextView text = dialog.findViewById(R.id.textViewAbout);
                    text.setText(R.string.remove_chanel_from_favorits);

                    dialog.findViewById(R.id.setYes).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            iFavOperations.removeFav(idChan);
                            dialog.dismiss();
                        }

                    });

                    dialog.findViewById(R.id.setNo).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }

                    });

                    dialog.show();
                } else {
                    // Adding a favourite needs no confirmation.
                    iFavOperations.addFav(idChan);
                }
            }
        };
    }
}
