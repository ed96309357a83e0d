package com.microsoft.appcenter.distribute;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

/** Stand-in for the update service's state: the current dialog, activity, context and package. */
public class Distribute {
    public DialogInterface M;
    public Activity p;
    public Context d_2;
    public PackageInfo f;
}
