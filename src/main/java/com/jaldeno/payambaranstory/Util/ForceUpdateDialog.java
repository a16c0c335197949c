/*
 * Shows the update prompt; setCancelable(false) leaves the button as its only action, which hands
 * control to the listener, and nothing here dismisses the dialog.
 */
package com.jaldeno.payambaranstory.Util;

import android.app.Activity;
import android.app.Dialog;

import com.jaldeno.payambaranstory.R;

/** A forced update: back and outside taps do not close it. */
public class ForceUpdateDialog extends Dialog {

    public interface ForceUpdateListener {
        void updateApp();
    }

    public ForceUpdateDialog(Activity activity, ForceUpdateListener listener) {
        super(activity);
        setCancelable(false);
        setContentView(R.layout.dialog_force_update);
        findViewById(R.id.force_update_btn).setOnClickListener(view -> listener.updateApp());
    }
}
