/*
 * Lists every view under a root depth-first, putting each parent before its children and siblings
 * in child-index order.
 */
package app.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewTraversal {
    public static List<View> getAllViews(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        ArrayList<View> views = new ArrayList<>();
        // When the content view is missing or is not a ViewGroup, the returned list is empty.
        if (content instanceof ViewGroup) {
            views.add(content);
            collectViews(((ViewGroup) content), views);
        }
        return views;
    }

    public static List<View> getViewTree(ViewGroup root) {
        ArrayList<View> views = new ArrayList<>();
        views.add(root);
        collectViews(root, views);
        return views;
    }

    /**
     * Appends only the descendants, not root itself, to the caller's list, recursing into each
     * child ViewGroup right after adding it.
     */
    public static void collectViews(ViewGroup root, List<View> views) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            views.add(child);
            if (child instanceof ViewGroup)
                collectViews(((ViewGroup) child), views);
        }
    }
}
