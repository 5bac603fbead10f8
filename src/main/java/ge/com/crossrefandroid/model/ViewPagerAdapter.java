/*
 * Supplies pages to a ViewPager, currently one page built by LayoutOne.newInstance.
 */
package ge.com.crossrefandroid.model;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ge.com.crossrefandroid.activity.LayoutOne;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static and public, so every instance shares this count, and getCount reads it on each call.
     */
    public static int totalPage = 1;

    private Context _context;

    public ViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);

        this._context = context;
    }


    @Override
    public Fragment getItem(int i) {

        // Positions other than 0 get an empty Fragment. With totalPage at 1, only position 0 is
        // requested.
        Fragment fragment = new Fragment();

        switch (i) {

            case 0:
                fragment = LayoutOne.newInstance(_context);
                break;

        }

        return fragment;
    }

    @Override
    public int getCount() {
        return totalPage;
    }

}
