package ru.pelraro.money.wallet.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host part: lets the framework's own TabActivity run. */
@Implements(TabActivity.class)
public class HostTabActivity extends HostActivityGroup {
}
