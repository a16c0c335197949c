/*
 * Confirms leaving: the stay button only dismisses, while the exit button calls the listener and
 * leaves the dialog open, so closing or finishing is up to the listener.
 */
package com.jaldeno.payambaranstory.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.jaldeno.payambaranstory.R;

public class ExitDialog extends Dialog {

    public interface ExitDialogListener {
        void exit();
    }

    public ExitDialog(Context context, Activity activity, ExitDialogListener listener) {
        super(context);
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.exit_dialog_exit).setOnClickListener(view -> listener.exit());
        findViewById(R.id.exit_dialog_stay).setOnClickListener(view -> dismiss());
    }
}
