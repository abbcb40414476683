/*
 * Builds the film library screen: a search bar with rotating hot-word suggestions above a
 * container that holds one category fragment. xgloapiSearchWords first shows any cached words. It
 * then requests fresh words, saves them to the cache, and displays them only if nothing was
 * cached. Tapping the search bar opens the detail screen for the word on display, or the search
 * screen when there are no words. initViews runs from onViewCreated and sets the view fields that
 * the other methods use.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.DataActivity;
import androidx.activity.SearchvodActivity;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.tianyi.medicine.xy.R;

import com.BaseApplication;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.request.PostRequest;
import com.http.api.WordsRecommendApi;
import com.http.model.HttpData;
import com.widget.UpView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FragmentUtils;
import app.ads.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class FilmlibFg extends BaseFg {

    public FrameLayout flFragment;
    public LinearLayout llContent;
    public RelativeLayout xglorlSearch;
    public UpView xgloupView;
    /**
     * Only one child fragment is added, in initViews, and index 0 is the one shown.
     */
    public ArrayList<Fragment> catefragments = new ArrayList<>();


    /**
     * Each word becomes a TextView whose tag holds its Bean; the search-bar click reads the tag
     * back to get vod_id.
     */
    private void loadHotWords(List<WordsRecommendApi.Bean> result) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.it_hot_word, null);
            TextView textView = (TextView) inflate;
            textView.setText(result.get(i).getTitle());
            textView.setTag(result.get(i));
            views.add(inflate);
        }
        xgloupView.setViews(views);
    }

        public void initViews(View inflate) {
        xglorlSearch = inflate.findViewById(R.id.xglorlSearch);
        xgloupView = inflate.findViewById(R.id.xgloupView);
        llContent = inflate.findViewById(R.id.llContent);
        // Top padding equal to the status bar height keeps the content below the status bar.
        llContent.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);

        flFragment = inflate.findViewById(R.id.flFragment);

        xgloapiSearchWords();

        xglorlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // getDisplayedChild picks the word rotating on screen at that moment, and its Bean
                // supplies the id that is opened.
                if (xgloupView.getChildCount() > 0) {
                    TextView textView = (TextView) xgloupView.getChildAt(xgloupView.getDisplayedChild());
                    WordsRecommendApi.Bean tag = (WordsRecommendApi.Bean) textView.getTag();
                     DataActivity.invoke(getContext(), tag.getVod_id());
                } else {
                    startActivity(new Intent(getActivity(), SearchvodActivity.class));
                }

            }
        });

        xgloupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchvodActivity.class));
            }
        });


        catefragments.add(FilmlibItemFg.newInstance(0));
        // The final 0 makes the first fragment in catefragments the one shown inside flFragment.
        FragmentUtils.add(getChildFragmentManager(), catefragments, flFragment.getId(), 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void xgloapiSearchWords() {
        List<WordsRecommendApi.Bean> cached =
                CacheUtils.getCachedList(BaseApplication.getInstance(), WordsRecommendApi.Bean.class);
        // Cached words are shown before the network call, so the bar is not empty while the
        // request runs.
        if (cached.size() > 0) {
            loadHotWords(cached);
        }

        PostRequest request = EasyHttp.post(this).api(new WordsRecommendApi());
        request.request(new HttpCallbackProxy<HttpData<List<WordsRecommendApi.Bean>>>(this) {
            @Override
            public void onHttpSuccess(HttpData<List<WordsRecommendApi.Bean>> result) {
                if (result.isRequestSuccess()) {
                    CacheUtils.saveList(BaseApplication.getInstance(), result.getResult());
                    // Fresh results always update the cache but are shown only when nothing was
                    // cached at the start; otherwise they first appear the next time this fragment
                    // builds its view.
                    if (cached.size() == 0) {
                        loadHotWords(result.getResult());
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fg_filmlib;
    }
}
