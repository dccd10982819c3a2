/*
 * Serves as the base for list screens that draw decoded JSON into a fragment's scroll view in
 * pages of 20 rows. loadWithFilter clears the wrapper, stores the JSON, filter and paging state,
 * and asks the subclass's loadOffset for the first page. When the scroll view reports the bottom,
 * onBottomReached advances the offset and appends the next page to the same wrapper. Typing in the
 * search view lowercases and trims the query into the stored filter, resets the offset and asks
 * the fragment to redraw. The options menu also opens a dialog that launches a match from a typed
 * id.
 */
package com.pelronex.tdapp.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.pelronex.tdapp.ListFragment;
import com.pelronex.tdapp.MainActivity;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.SearchableModel;
import com.pelronex.tdapp.util.InteractiveScrollView;
import com.pelronex.tdapp.util.Launchers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TDListBuilder implements InteractiveScrollView.OnBottomReachedListener {
    private static String TAG = "TDListBuilder";
    private Activity mActivity;
    private ListFragment mFragment;

    private MenuItem mSearchActionItem;
    private SearchView mSearchView;
    /**
     * Holds the current search query, already trimmed and lowercased by executeSearchString. It
     * starts as "", which matches every item.
     */
    private String mFilter;
    private LinearLayout mListWrapper;
    /**
     * mJson is kept so that later pages slice the same data; mOffset is the first index of the
     * page being drawn, and mLimit is the page size.
     */
    private String mJson;
    private int mOffset;
    private int mLimit;
    private InteractiveScrollView mScrollView;

    public interface RedrawCallBack {
        public void redrawList();
    }

    /**
     * Abstract methods to be implemented by concrete builders
     * */
    public abstract void startFetchService();

    public abstract void loadOffset(LinearLayout holder, String json, int offset, int limit, String filter);

    public abstract String getActionBarTitle();


    public TDListBuilder(ListFragment fragment) {
        mFragment = fragment;
        mActivity = mFragment.getActivity();
        mFilter = "";
    }

    /**
     * Starts again from the first page while keeping the current search filter.
     */
    public void load(String json) {
        mOffset = 0;
        loadWithFilter(json, getFilter());
    }

    public void loadWithFilter(String json, String query) {
        // Before the fragment has a view, or after it is gone, nothing is drawn and the stored
        // JSON and paging state stay unchanged.
        if (getView() == null) {
            return;
        }

        mListWrapper = (LinearLayout) getView().findViewById(R.id.custom_list_wrapper);
        if (mListWrapper == null) {
            return;
        }
        // Clears earlier rows because loadOffset only ever appends.
        mListWrapper.removeAllViews();

        mScrollView = (InteractiveScrollView) getView().findViewById(R.id.custom_scroll_wrapper);
        // Registers this builder on each load so that reaching the bottom requests the next page.
        mScrollView.setOnBottomReachedListener(this);

        mJson = json;
        mOffset = 0;
        mLimit = 20;
        mFilter = query;

        loadOffset(mListWrapper, mJson, mOffset, mLimit, mFilter);
    }

    public String getFilter() {
        return mFilter;
    }

    public void setFilter(String query) {
        mFilter = query;
    }

    public int getMenuRes() {
        return R.menu.match_list;
    }

    public boolean hasOptionsMenu() {
        return true;
    }

    public String getSearchHint() {
        return getString(R.string.search_subs_hint);
    }

    @Override
    public void onBottomReached() {

        // With a limit of 20, the first call draws items 20 to 39, the next draws 40 to 59, and so
        // on. The offset keeps growing even after the data runs out, but those pages are empty.
        mOffset += mLimit;

        loadOffset(mListWrapper, mJson, mOffset, mLimit, mFilter);
    }

    /**
     * Returns a copy of the page. For example, with 45 items, an offset of 40 and a limit of 20,
     * toIndex is clamped from 60 to 45 and 5 items are returned; an offset of 60 returns an empty
     * list. Clamping before the offset check keeps subList from receiving an end index past the
     * list size.
     */
    public <T> ArrayList<T> getSubArrayList(ArrayList<T> list, int offset, int limit) {
        int toIndex = offset + limit;

        if (toIndex >= list.size()) {
            toIndex = list.size();
        }

        if (offset >= list.size()) {
            return new ArrayList<>();
        }

        return new ArrayList<>(list.subList(offset, toIndex));
    }

    /**
     * Keeps the elements whose search string contains the stored filter as a case-sensitive
     * substring; an empty filter keeps all of them.
     */
    public <T extends SearchableModel> ArrayList<T> filterArrayByQuery(List<T> list) {
        ArrayList<T> filtered = new ArrayList<>();

        for (T el : list) {
            if (el.getSearchString().contains(mFilter)) {
                filtered.add(el);
            }
        }

        return filtered;
    }

    public <T extends SearchableModel> ArrayList<T> filterArrayByQuery(T[] list) {
        return filterArrayByQuery(Arrays.asList(list));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Asks for a match id and passes the entered text as-is to Launchers.launchMatch.
        if (item.getItemId() == R.id.action_launch_by_match_id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();

            View alertView = inflater.inflate(R.layout.match_id_dialog, null);
            builder.setView(alertView);

            builder.setMessage(R.string.match_id_dialog_message)
                    .setTitle(R.string.match_id_dialog_title);

            builder.setPositiveButton(R.string.match_id_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AlertDialog dialogObj = (AlertDialog) dialog;

                    EditText inputField = (EditText) dialogObj.findViewById(R.id.match_id_input);
                    CharSequence inputText = inputField.getText();

                    Launchers.launchMatch((MainActivity) getActivity(), inputText.toString());
                }
            });
            builder.setNegativeButton(R.string.match_id_dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }

        // Attaches the query listener to the search action view. It returns false, so the
        // selection is not reported as consumed.
        if (item.getItemId() == R.id.search) {

            mSearchActionItem = item;
            mSearchView = (SearchView) mSearchActionItem.getActionView();
            mSearchView.setQueryHint(getSearchHint());

            if (null != mSearchView) {
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        executeSearchString(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        executeSearchString(newText);
                        return true;
                    }
                });
            }

            return false;
        }

        return false;
    }

    /**
     * Runs on submit and on every text change, so the list is redrawn from its first page as the
     * user types.
     */
    protected void executeSearchString(String query) {
        setFilter(query.trim().toLowerCase());
        mOffset = 0;
        redraw();
    }

    /**
     * Empties the query without submitting it and collapses the search action.
     */
    protected void clearSearch() {
        if (mSearchView != null) {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
            mSearchActionItem.collapseActionView();
        }
    }

    /**
     * The activity is captured once, in the constructor, from the fragment.
     */
    protected Activity getActivity() {
        return mActivity;
    }

    protected String getString(int res) {
        return getActivity().getString(res);
    }

    /**
     * The fragment decides how to redraw the list.
     */
    protected void redraw() {
        mFragment.redrawList();
    }

    protected View getView() {
        return mFragment.getView();
    }

}
