/*
 * Turns the person text from the repository, which is HTML, into a Spanned for display while
 * keeping its Resource status. The constructor subscribes a MediatorLiveData to the LiveData of
 * the PersonRepository singleton, and getText exposes that mediator as read-only LiveData.
 */
package com.valsarex.limeiptw.ViewModels;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;

import com.valsarex.limeiptw.Repositories.PersonRepository;
import com.valsarex.limeiptw.Utils.Text;
import com.valsarex.limeiptw.archComponents.Resource;
import com.valsarex.limeiptw.archComponents.Status;

public class PersonTextActivityViewModel extends ViewModel {

    /**
     * Holds the converted result. As a MediatorLiveData, it observes its source only while it has
     * active observers itself.
     */
    private final MediatorLiveData<Resource<Spanned>> spannedText = new MediatorLiveData<>();

    public PersonTextActivityViewModel() {

        spannedText.addSource(PersonRepository.getInstance().getText(), new Observer<Resource<String>>() {
            @Override
            public void onChanged(@Nullable Resource<String> resource) {
                if (resource != null) {

                    if (resource.status == Status.SUCCESS) {
                        // A success with null data becomes the literal text "null"; any other data
                        // is parsed as HTML by Text.fromHtml.
                        Spanned spanned = (resource.data == null) ? new SpannableString("null") : Text.fromHtml(resource.data);
                        spannedText.setValue(Resource.success(spanned));
                    } else  if (resource.status == Status.LOADING){
                        // Loading and error results drop the data and keep only the status and,
                        // for errors, the message. A null resource is passed on as null.
                        spannedText.setValue(Resource.loading(null));
                    } else  if (resource.status == Status.ERROR){
                        spannedText.setValue(Resource.error(resource.message, null));
                    }
                } else {
                    spannedText.setValue(null);
                }
            }
        });

    }

    /**
     * Returned as LiveData so that callers can observe the text but cannot set it.
     */
    public LiveData<Resource<Spanned>> getText() {
        return spannedText;
    }
}
