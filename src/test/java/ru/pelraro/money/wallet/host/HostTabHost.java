package ru.pelraro.money.wallet.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host part: replaces Robolectric's fake TabHost so the framework's own TabHost code runs. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
