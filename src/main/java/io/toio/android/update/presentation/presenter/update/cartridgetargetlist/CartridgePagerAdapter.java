/*
 * Pager adapter that shows one CartridgeGuidePageFragment per UpdateGuideStep, in array order. The
 * page count is the array length, and FragmentStatePagerAdapter may destroy pages and build them
 * again, each time through getItem.
 */
package io.toio.android.update.presentation.presenter.update.cartridgetargetlist;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public final class CartridgePagerAdapter extends FragmentStatePagerAdapter {
    @NonNull
    private final FragmentManager fragmentManager;
    @NonNull
    private final UpdateGuideStep[] pageContents;

    public CartridgePagerAdapter(@NonNull FragmentManager fm, @NonNull UpdateGuideStep[] pageContentsList) {
        super(fm);
        fragmentManager = fm;
        pageContents = pageContentsList;
    }

    @Override
    public int getCount() {
        return pageContents.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // position must lie in 0..length-1; the pager only asks for positions below getCount.
        return CartridgeGuidePageFragment.Companion.newInstance(pageContents[position]);
    }
}
