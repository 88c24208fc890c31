package ru.pelraro.money.wallet.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host part: lets the framework's own ActivityGroup run. */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends ShadowActivity {
}
