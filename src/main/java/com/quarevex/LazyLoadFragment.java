/*
 * Base for fragments that build their view in onCreateView and run initView() on it before
 * returning. onViewCreated then calls lazyLoad() whenever isLoaded is false. The default lazyLoad
 * only sets isLoaded, and subclasses override it to start their first request.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment that inflates getLayoutId() into rootView, calls initView(), then lazyLoad() until a load has
 * been marked done in isLoaded.
 */
public abstract class LazyLoadFragment extends Fragment {

    public View rootView;
    public boolean isLoaded = false;

    public abstract int getLayoutId();

    public abstract void initView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // rootView is assigned first, so initView can look up its children.
        initView();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isLoaded belongs to the fragment instance, not the view, so its value carries over to a
        // view recreated on the same instance.
        if (!isLoaded) {
            lazyLoad();
        }
    }

    public void lazyLoad() {
        isLoaded = true;
    }
}
