/*
 * Callbacks a dialog fragment sends to its host: positive click or cancel.
 */
package com.valsarex.limeiptw;

import android.support.v4.app.DialogFragment;

interface PersonDataDialogFragmentListener {
    void onDialogPositiveClick(DialogFragment dialog);

    void onCancel(DialogFragment dialog);
}
