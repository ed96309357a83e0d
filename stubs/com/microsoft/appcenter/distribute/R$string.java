package com.microsoft.appcenter.distribute;

/** Stand-in for the update service's string ids: the app's own resources. */
public final class R$string {
    public static final int appcenter_distribute_dialog_actioned_on_disabled_toast =
            com.xx.blbl.R.string.appcenter_distribute_dialog_actioned_on_disabled_toast;

    private R$string() {
    }
}
