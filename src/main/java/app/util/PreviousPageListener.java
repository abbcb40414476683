/*
 * Click handler that moves the host's ViewPager back one page.
 */
package app.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PreviousPageListener implements View.OnClickListener {
    public final PagerOwner host;

    public PreviousPageListener(PagerOwner host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        ViewPager flip = host.pager;
        int index = flip.getCurrentItem();
        // On the first page this passes -1 as is.
        flip.setCurrentItem(index - 1);
    }
}
