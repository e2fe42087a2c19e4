/*
 * Shows a text resource from PersonTextActivityViewModel in a data-bound layout with a toolbar.
 * The view model comes from ViewModelProviders, so the same instance survives configuration
 * changes. Its text LiveData is watched only between onStart and onStop.
 */
package com.valsarex.limeiptw.Person;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;

import com.valsarex.limeiptw.R;
import com.valsarex.limeiptw.ViewModels.PersonTextActivityViewModel;
import com.valsarex.limeiptw.archComponents.Resource;
import com.valsarex.limeiptw.databinding.ActivityTextBinding;

public class PersonTextActivity extends AppCompatActivity {
    private PersonTextActivityViewModel viewModel;

    private ActivityTextBinding binding;
    private Observer<Resource<Spanned>> textObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_text);
        setSupportActionBar(binding.toolbar);

        viewModel = ViewModelProviders.of(this).get(PersonTextActivityViewModel.class);
        // Created once so that the exact same instance can be removed in onStop. Each update,
        // including null, is handed to the binding unchanged.
        textObserver = new Observer<Resource<Spanned>>() {
            @Override
            public void onChanged(@Nullable Resource<Spanned> spannedResource) {
                binding.setTextRes(spannedResource);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        // observeForever ignores the lifecycle, so the matching removeObserver in onStop is what
        // stops updates to a stopped screen and lets the activity be released.
        viewModel.getText().observeForever(textObserver);
    }

    @Override
    protected void onStop() {
        viewModel.getText().removeObserver(textObserver);

        super.onStop();
    }
}
