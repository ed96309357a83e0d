/*
 * Click listener for Distribute dialogs whose behaviour is chosen by the mode passed to the
 * constructor. Mode 0 opens the install url in the activity, and any other mode stores a value
 * derived from distribute.f under the setup-failed package hash key. Both paths lock the
 * Distribute instance. Both act only when the clicked dialog is still distribute.M; otherwise they
 * show a short toast instead.
 */
package com.microsoft.appcenter.distribute;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.net.URISyntaxException;

public final class b_2 implements DialogInterface.OnClickListener {
    public final int a;
    public final Distribute b;

    public b_2(Distribute distribute, int mode) {
        this.a = mode;
        this.b = distribute;
    }

    private final void a(DialogInterface dialog, int which) {
        Distribute distribute = this.b;
        // Holding the Distribute lock keeps the comparison with distribute.M and the follow-up
        // work together as one step.
        synchronized (distribute) {
            if (distribute.M == dialog) {
                // This fixed base url remains in use if building the full url throws
                // URISyntaxException.
                String url = "https://install.appcenter.ms";
                try {
                    url = O6.a_2.b();
                } catch (URISyntaxException e) {
                    V4.b_2.b("AppCenterDistribute", "Could not append query parameter to url.", e);
                }
                Activity activity = distribute.p;
                try {
                    O6.a_2.s(url, activity);
                } catch (SecurityException unused) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
                // After the url is handled, both setup-failure keys are passed to Z4.d.r.
                Z4.d.r("Distribute.update_setup_failed_package_hash");
                Z4.d.r("Distribute.tester_app_update_setup_failed_message");
            } else {
                Context context = distribute.p;
                // The toast uses distribute.p when it is set and otherwise falls back to
                // distribute.d_2.
                if (context == null) {
                    context = distribute.d_2;
                }
                Toast.makeText(context, R$string.appcenter_distribute_dialog_actioned_on_disabled_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 delegates to a(). Every other mode value takes the default branch.
        switch (this.a) {
            case 0:
                a(dialog, which);
                return;
            default:
                Distribute distribute = this.b;
                synchronized (distribute) {
                    if (distribute.M == dialog) {
                        Z4.d.p("Distribute.update_setup_failed_package_hash", Y6.b_2.d(distribute.f));
                    } else {
                        Context context = distribute.p;
                        if (context == null) {
                            context = distribute.d_2;
                        }
                        Toast.makeText(context, R$string.appcenter_distribute_dialog_actioned_on_disabled_toast, Toast.LENGTH_SHORT).show();
                    }
                }
                return;
        }
    }
}
