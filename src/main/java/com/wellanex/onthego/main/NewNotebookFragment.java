/*
 * Shows a two-page notebook with a tab strip: page 0 is the sentences notebook and page 1 the
 * whiteboard. Tabs and pager stay in step both ways: swiping a page moves the tab highlight
 * through TabLayoutOnPageChangeListener, and picking a tab sets the pager's current item. The
 * adapter keeps the latest sentences page it created, so that leaving that tab or pausing this
 * fragment can stop its speech.
 */
package com.wellanex.onthego.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellanex.onthego.R;
import com.wellanex.onthego.notebook.MySentencesNotebookFragment;
import com.wellanex.onthego.notebook.WhiteboardNotebookFragment;

public class NewNotebookFragment extends Fragment {
    private NotebookPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_notebook, container, false);

        // The pages are managed by the hosting activity's fragment manager, not by this fragment's
        // child fragment manager.
        mAdapter = new NotebookPagerAdapter(getActivity().getSupportFragmentManager());

        final ViewPager mViewPager = (ViewPager) view.findViewById(R.id.fn_pager);
        mViewPager.setAdapter(mAdapter);

        final TabLayout tabs = (TabLayout) view.findViewById(R.id.tab_layout);
        // The tab order must match the adapter's positions, because a tab's position is passed
        // straight to setCurrentItem.
        tabs.addTab(tabs.newTab().setText("My Sentences"));
        tabs.addTab(tabs.newTab().setText("Whiteboard"));
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);

        //implement sliding effect with tabs
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        //implement selection listener
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab is matched by its text, so this string must stay identical to the one
                // given to the first tab, or speech is no longer stopped when leaving it.
                if (tab.getText().equals("My Sentences")) {
                    MySentencesNotebookFragment fragment = mAdapter.MySentenceFragment;
                    if (fragment != null && fragment.isSpeaking()) {
                        fragment.stopSpeaking();
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // mAdapter is set in onCreateView; the sentences page is null until the pager has asked
        // for position 0.
        MySentencesNotebookFragment fragment = mAdapter.MySentenceFragment;
        if (fragment != null && fragment.isSpeaking()) {
            fragment.stopSpeaking();
        }
    }

    class NotebookPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Reassigned each time getItem builds page 0, so it always points at the most recently
         * created instance; the state adapter may rebuild pages.
         */
        public MySentencesNotebookFragment MySentenceFragment;

        public NotebookPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                MySentenceFragment = new MySentencesNotebookFragment();
                return MySentenceFragment;
            }
            return new WhiteboardNotebookFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab strip is not bound to the pager, so these titles are not what the tabs
            // display; position 0 gives "OBJECT 1".
            return "OBJECT " + (position + 1);
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs added in onCreateView; every position other than 0
            // yields a whiteboard page.
            return 2;
        }
    }
}
