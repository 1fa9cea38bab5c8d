/*
 * Shows a single-choice list of server aliases inside a DrawerLayout and reports clicks to the
 * host activity. The host must call setUp after the view exists, because setUp finds the container
 * view by id and sets up the toggle that isDrawerOpen, selectItem and onOptionsItemSelected rely
 * on. A list click goes through selectItem, which records the position, checks the row, closes the
 * drawer and then calls back. The WithoutCallback variants only update the list, so the host can
 * change it without triggering its own handler. mCurrentSelectedPosition keeps the last choice
 * across adapter replacements.
 */
package de.milanix.ts3viewer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the server aliases in the navigation drawer and reports the chosen one to the host
 * activity, which must implement NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Host activity cast in onAttach; a host that lacks the interface fails there with
     * ClassCastException.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    /**
     * DrawerLayout opens and closes drawers by their view, so isDrawerOpen and selectItem pass
     * this container rather than the ListView.
     */
    private View mFragmentContainerView;

    /**
     * The remembered entry, selected again by setServerList.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code and is the fragment's whole view, which is why callers can
        // cast getView to ListView.
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        // Single choice makes setItemChecked mark one row at a time, and the activated layout used
        // by the adapter highlights it.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    /**
     * Joins this fragment to the drawer and to the action bar's home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Without this, onOptionsItemSelected below would not receive the home-button press.
        setHasOptionsMenu(true);

        // A host that is not an ActionBarActivity throws ClassCastException here.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // MainActivity shows its actions only while the drawer is closed.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Brings the toggle icon in line with whether the drawer is currently open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button press by opening or closing the drawer, and other
        // items fall through to the default.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Checks the entry, closes the drawer and tells the host activity.
     */
    public void selectItem(int position) {
        selectItemWithoutCallback(position);
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        // Calls back last, so the host sees the drawer already closing and the new row checked.
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    public void selectItemWithoutCallback(int position) {
        // Recording the position is what lets a later setServerList reselect the same row.
        mCurrentSelectedPosition = position;
        mDrawerListView.setItemChecked(position, true);
    }

    public void setServerList(String[] aliases) {
        setServerListWithoutCallback(aliases);
        // Reselects the remembered position in the new list and notifies the host, just as a click
        // would.
        selectItem(mCurrentSelectedPosition);
    }

    public void setServerListWithoutCallback(String[] aliases) {
        // A new adapter clears the list's checked row, so callers that want a row marked must
        // select again, as setServerList does.
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, aliases));
    }
}
