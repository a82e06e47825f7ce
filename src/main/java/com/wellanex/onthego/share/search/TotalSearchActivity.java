package com.wellanex.onthego.share.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;

/**
 * Search across tags, people, teachers, words and classes, one tab per search fragment. Int extra
 * "initialIndex" picks the first tab (1 = people). The search box text goes to the visible tab's
 * onTextChange; a tab shown later gets the current text if it has not seen it yet. The overflow
 * menus (at_*) that TagSearchFragment and WordsFragment look up on the activity live in this
 * screen's layout.
 */
public class TotalSearchActivity extends BaseActivity {

    public interface OnSearchListener {
        void onTextChange(String query);
    }

    private static final String[] TITLES = {"Tags", "People", "Teachers", "Words", "Classes"};

    private final Fragment[] fragments = new Fragment[TITLES.length];
    private final String[] lastQueries = new String[TITLES.length];

    private ViewPager viewPager;
    private EditText searchEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Search");

        searchEt = (EditText) findViewById(R.id.ats_search_edittext);
        viewPager = (ViewPager) findViewById(R.id.ats_view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.ats_tab_layout);

        viewPager.setOffscreenPageLimit(TITLES.length - 1);
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        int initialIndex = getIntent().getIntExtra("initialIndex", 0);
        if (initialIndex < 0 || initialIndex >= TITLES.length) initialIndex = 0;
        viewPager.setCurrentItem(initialIndex, false);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                searchCurrent();
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchCurrent();
            }
        });
    }

    /**
     * Sends the search text to the visible tab unless that tab already searched for it. The
     * people, teachers and classes tabs load the empty search themselves when created.
     */
    private void searchCurrent() {
        int position = viewPager.getCurrentItem();
        Fragment fragment = fragments[position];
        if (fragment == null || fragment.getView() == null) return;
        String query = searchEt.getText().toString();
        String last = lastQueries[position] != null ? lastQueries[position] : (isListedOnCreate(position) ? "" : null);
        if (query.equals(last)) return;
        lastQueries[position] = query;
        ((OnSearchListener) fragment).onTextChange(query);
    }

    private static boolean isListedOnCreate(int position) {
        return position == 1 || position == 2 || position == 4;
    }

    @Override
    public void onBackPressed() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof TagSearchFragment && fragment.getView() != null
                    && ((TagSearchFragment) fragment).isIsOverflowMenuUp()) {
                ((TagSearchFragment) fragment).slideAllMenuDown();
                return;
            }
            if (fragment instanceof WordsFragment && fragment.getView() != null
                    && ((WordsFragment) fragment).isIsOverflowMenuUp()) {
                ((WordsFragment) fragment).slideAllMenuDown();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class SearchPagerAdapter extends FragmentPagerAdapter {
        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new FriendSearchFragment();
                case 2:
                    return new TeacherSearchFragment();
                case 3:
                    return new WordsFragment();
                case 4:
                    return new ClassSearchFragment();
                default:
                    return new TagSearchFragment();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also reached for fragments the manager restored, so the array always holds the
            // instances on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
