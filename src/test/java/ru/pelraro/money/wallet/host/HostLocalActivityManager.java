/*
 * Robolectric shadow of LocalActivityManager that builds each tab's child activity with an
 * ActivityController, parented to the manager's mParent, and keeps it by id. startActivity pauses
 * the current child, then either creates, starts, post-creates and resumes a new child or resumes
 * an existing one, and returns that child's window. The getters read the same map and currentId.
 * The resumed set records which children are resumed, so each resume or pause runs once.
 * dispatchResume, dispatchPause and dispatchDestroy forward the host's lifecycle to the current
 * child, or to all of them.
 */
package ru.pelraro.money.wallet.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Host part: starts a tab's child activity as the OS would (Robolectric's own host never starts it), with
 * the tab host's activity as its parent.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

    /**
     * The real manager, read for its private mParent when a child is first built.
     */
    @RealObject
    private LocalActivityManager realManager;

    /**
     * One controller per id until dispatchDestroy. Insertion order is start order, and that is the
     * order in which children are destroyed.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();

    /**
     * Ids whose child is resumed now. The result of add or remove decides whether a lifecycle call
     * runs, so a child is never resumed or paused twice in a row.
     */
    private final Set<String> resumed = new HashSet<>();

    /**
     * Null before the first start and after dispatchDestroy, in which case getCurrentActivity
     * returns null.
     */
    private String currentId;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> current = currentId == null ? null : children.get(currentId);
        ActivityController<? extends Activity> child = children.get(id);
        // Starting the id that is already current pauses nothing.
        if (current != null && current != child) {
            pause(currentId);
        }
        if (child == null) {
            Activity parent = ReflectionHelpers.getField(realManager, "mParent");
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            child = Robolectric.buildActivity(cls, intent);
            Shadows.shadowOf(child.get()).setParent(parent);
            children.put(id, child);
            // currentId is set before the lifecycle runs, so a child calling getCurrentActivity
            // while being created already gets itself.
            currentId = id;
            child.create().start().postCreate(null).resume();
            resumed.add(id);
        } else if (current != child) {
            currentId = id;
            resume(id);
        }
        return child.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : children.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    @Implementation
    protected void dispatchResume() {
        Activity current = getCurrentActivity();
        // A child that is finishing is not resumed again.
        if (current != null && !current.isFinishing()) {
            resume(currentId);
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (currentId != null) {
            pause(currentId);
        }
    }

    @Implementation
    protected void dispatchStop() {
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // Every child is destroyed, not only the current one, and the state is cleared so later
        // starts build fresh children.
        for (ActivityController<? extends Activity> child : children.values()) {
            child.destroy();
        }
        children.clear();
        resumed.clear();
        currentId = null;
    }

    private void resume(String id) {
        if (resumed.add(id)) {
            children.get(id).resume();
        }
    }

    private void pause(String id) {
        if (resumed.remove(id)) {
            children.get(id).pause();
        }
    }
}
