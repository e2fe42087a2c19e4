/*
 * Shows a text resource from PrivatePolicyTextActivityViewModel in a data-bound layout with its
 * own toolbar. onCreate builds the binding, the view model and one observer. onStart attaches that
 * observer and onStop detaches it, so the binding gets text only while the activity is started.
 */
package com.valsarex.limeiptw.PrivacyPolicy;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;

import com.valsarex.limeiptw.R;
import com.valsarex.limeiptw.ViewModels.PrivatePolicyTextActivityViewModel;
import com.valsarex.limeiptw.archComponents.Resource;
import com.valsarex.limeiptw.databinding.ActivityTextBinding;

public class PrivacyPolicyTextActivity extends AppCompatActivity {
    private PrivatePolicyTextActivityViewModel viewModel;
    private ActivityTextBinding binding;
    private Observer<Resource<Spanned>> textObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_text);
        setSupportActionBar(binding.toolbar);

        viewModel = ViewModelProviders.of(this).get(PrivatePolicyTextActivityViewModel.class);
        // The observer is kept in a field because removeObserver must get the same object that
        // observeForever registered.
        textObserver = new Observer<Resource<Spanned>>() {
            @Override
            public void onChanged(@Nullable Resource<Spanned> resource) {
                binding.setTextRes(resource);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // observeForever is not tied to the lifecycle, so only the removal in onStop ends
        // delivery.
        viewModel.getText().observeForever(textObserver);
    }

    @Override
    protected void onStop() {
        viewModel.getText().removeObserver(textObserver);
        super.onStop();
    }
}
