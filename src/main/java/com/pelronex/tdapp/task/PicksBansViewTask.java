/*
 * Builds the draft display: one row of hero icons each for radiant picks, radiant bans, dire picks
 * and dire bans, with titles taken from team names, plus a button that collapses or expands the
 * inner section. setUpRunOnce caches the rows, sets the titles, wires the toggle and then calls
 * runOnTick itself, so the rows are filled without waiting for a tick. Through STATE_PREGAME each
 * tick appends newly drafted heroes. Later ticks either hide the whole wrapper when there are no
 * radiant picks, or collapse the section once unless the user has expanded it. The toggle listener
 * and runOnTick share mForceOpen.
 */
package com.pelronex.tdapp.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.Match;
import com.pelronex.tdapp.model.json.Team;
import com.pelronex.tdapp.util.CommonImageLoader;
import com.pelronex.tdapp.util.Formatters;

public class PicksBansViewTask extends MatchUpdateViewTask {
    private LinearLayout mRadiantPicks;
    private LinearLayout mRadiantBans;
    private LinearLayout mDirePicks;
    private LinearLayout mDireBans;

    /**
     * Set to true only by the toggle's expand branch and never cleared here, so after one manual
     * expand runOnTick stops auto-collapsing for the rest of this task's life.
     */
    private boolean mForceOpen = false;

    /**
     * Passed to updateData to choose the hint colour and whether the hero image is resized to the
     * ban size.
     */
    private static final int PICK = 0;
    private static final int BAN = 1;

    public PicksBansViewTask(MatchFragment fragment) {
        super(fragment);
    }

    @Override
    public boolean shouldRun(int status) {
        return true;
    }

    @Override
    public void setUpRunOnce() {

        mRadiantPicks = (LinearLayout) getView().findViewById(R.id.radiant_picks_row);
        mRadiantBans = (LinearLayout) getView().findViewById(R.id.radiant_bans_row);
        mDirePicks = (LinearLayout) getView().findViewById(R.id.dire_picks_row);
        mDireBans = (LinearLayout) getView().findViewById(R.id.dire_bans_row);

        TextView radiantPicksTitle = (TextView) getView().findViewById(R.id.radiant_picks_title);
        TextView radiantBansTitle = (TextView) getView().findViewById(R.id.radiant_bans_title);
        TextView direPicksTitle = (TextView) getView().findViewById(R.id.dire_picks_title);
        TextView direBansTitle = (TextView) getView().findViewById(R.id.dire_bans_title);
        radiantPicksTitle.setText(getMatch().getCore().getRadiant().getName(getActivity(), Team.RADIANT) + " " + getString(R.string.pb_picks));
        direPicksTitle.setText(getMatch().getCore().getDire().getName(getActivity(), Team.DIRE) + " " + getString(R.string.pb_picks));
        radiantBansTitle.setText(getMatch().getCore().getRadiant().getName(getActivity(), Team.RADIANT) + " " + getString(R.string.pb_bans));
        direBansTitle.setText(getMatch().getCore().getDire().getName(getActivity(), Team.DIRE) + " " + getString(R.string.pb_bans));

        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.pb_toggle_button);

        final TextView toggleText = (TextView) layout.findViewById(R.id.pb_toggle_button_text);
        final ImageView toggleIcon = (ImageView) layout.findViewById(R.id.pb_toggle_icon);

        // Same icon the listener sets in its expand branch, when the section is shown.
        toggleIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_expand_less));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Looked up on every click instead of being cached in setUpRunOnce.
                LinearLayout innerLayout = (LinearLayout) getView().findViewById(R.id.pb_inner);

                // isShown also requires every ancestor to be visible, so if an ancestor is hidden
                // a click takes the expand branch.
                if (innerLayout.isShown()) {
                    toggleText.setText(getString(R.string.pb_toggle_show));
                    toggleIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_expand_more));
                    innerLayout.setVisibility(View.GONE);
                } else {
                    toggleText.setText(getString(R.string.pb_toggle_hide));
                    toggleIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_expand_less));
                    innerLayout.setVisibility(View.VISIBLE);
                    mForceOpen = true;
                }

            }
        });

        // Fills the rows at once with status 0 instead of waiting for the first tick.
        runOnTick(0);
    }

    @Override
    public void runOnTick(int status) {
        // Once underway, an empty radiant picks array is taken to mean there is no draft, so the
        // wrapper is hidden and nothing else runs; only the radiant picks are checked.
        if (status >= MatchFragment.STATE_UNDERWAY && getMatch().getCore().getRadiantPicks().length == 0) {
            LinearLayout layout = (LinearLayout) getView().findViewById(R.id.pb_wrapper);
            if (layout.isShown()) {
                layout.setVisibility(View.GONE);
            }
            return;
        }

        // Draft rows are only appended up to STATE_PREGAME; afterwards they keep whatever was
        // built.
        if (status <= MatchFragment.STATE_PREGAME) {
            updateData(getMatch().getCore().getRadiantPicks(), mRadiantPicks, PICK);
            updateData(getMatch().getCore().getRadiantBans(), mRadiantBans, BAN);
            updateData(getMatch().getCore().getDirePicks(), mDirePicks, PICK);
            updateData(getMatch().getCore().getDireBans(), mDireBans, BAN);
        } else if (!mForceOpen && getView().findViewById(R.id.pb_inner).isShown()) {
            // Collapsing through performClick runs the same listener, so the text and icon change
            // along with the visibility; once collapsed, isShown is false and this doesn't repeat.
            getView().findViewById(R.id.pb_toggle_button).performClick();
        }

    }

    /**
     * Appends a row only for heroes beyond the container's current child count, so rows already
     * built are kept. Example: 3 children and 5 heroes inflates rows for indexes 3 and 4 with
     * hints "4" and "5". If the array has no more entries than there are children, nothing is
     * added and no rows are removed.
     */
    private void updateData(Match.Hero[] heros, LinearLayout container, int kind) {

        int currentIndex = container.getChildCount();

        if (currentIndex < heros.length) {

            while (currentIndex < heros.length) {

                // Inflated without a parent; addView below attaches it to the container.
                RelativeLayout row =
                        (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.match_partial_picks_bans_row_item, null);

                ImageView heroImage = (ImageView) row.findViewById(R.id.pb_hero);

                // Load hero image
                CommonImageLoader.loadHeroImage(getActivity(), heroImage, heros[currentIndex].getHeroId());

                TextView hint = (TextView) row.findViewById(R.id.pb_hint);
                if (kind == PICK) {
                    hint.setTextColor(getActivity().getResources().getColor(R.color.main));
                    // Hints are 1-based draft positions within that team's list.
                    hint.setText(currentIndex + 1 + "");
                } else {
                    hint.setTextColor(getActivity().getResources().getColor(R.color.pick_ban));
                    hint.setText(currentIndex + 1 + "");
                    // Bans get a fixed 48 by 27 dp image converted to pixels; picks keep the size
                    // from the layout.
                    heroImage.setLayoutParams(new RelativeLayout.LayoutParams(Formatters.dpToPixel(getActivity(), 48), Formatters.dpToPixel(getActivity(), 27)));
                }
                container.addView(row);
                currentIndex++;
            }
        }

    }
}
