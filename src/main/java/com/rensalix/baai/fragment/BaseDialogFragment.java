package com.rensalix.baai.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs; shown with show(getSupportFragmentManager(), TAG).
 */
public class BaseDialogFragment extends DialogFragment {
}
