/*
 * Lists the players of both teams in two containers and rebuilds every row on each tick. Players
 * from the core match data are registered with the fragment's player manager, which later provides
 * names by account id and records hero ids. Up to STATE_HERO_SELECTION rows show only name and
 * hero, with KDA and CS views removed and a toast on click. From STATE_PREGAME on, rows come from
 * the live scoreboards with level, KDA, last hits, denies and items, and a click opens
 * PlayerDialog. Any status above hero selection and below pregame matches neither branch, so the
 * lists stay empty.
 */
package com.pelronex.tdapp.task;

import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.Player;
import com.pelronex.tdapp.model.json.Scoreboard;
import com.pelronex.tdapp.model.json.ScoreboardPlayer;
import com.pelronex.tdapp.model.json.Team;
import com.pelronex.tdapp.util.CommonImageLoader;
import com.pelronex.tdapp.util.StaticNames;
import com.pelronex.tdapp.util.match.PlayerDialog;

public class PlayersViewTask extends MatchUpdateViewTask {

    LinearLayout mRadiantTeam;
    LinearLayout mDireTeam;

    public PlayersViewTask(MatchFragment fragment) {
        super(fragment);
    }

    @Override
    public void setUpRunOnce() {
        // Containers for the two teams' rows; runOnTick empties and refills them.
        mRadiantTeam = (LinearLayout) getView().findViewById(R.id.team_radiant_players);
        mDireTeam = (LinearLayout) getView().findViewById(R.id.team_dire_players);

        // Registers every core player so runOnTick can resolve live account ids to names.
        for (Player player : getMatch().getCore().getPlayers()) {
            getFragment().getPlayerManager().addPlayer(player.getId(), player.getName(), player.getTeam());
        }

        // Logos are loaded only when the team reports one; the background is then made transparent
        // so the image shows as is.
        if (getMatch().getCore().getRadiant().hasLogo()) {
            ImageView image = (ImageView) getView().findViewById(R.id.team_radiant_team_image);
            CommonImageLoader.loadTeamImage(getActivity(), image, getMatch().getCore().getRadiant().getId());
            image.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        }

        if (getMatch().getCore().getDire().hasLogo()) {
            ImageView image = ((ImageView) getView().findViewById(R.id.team_dire_team_image));
            CommonImageLoader.loadTeamImage(getActivity(), image, getMatch().getCore().getDire().getId());
            image.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public void runOnTick(int status) {

        if (status < MatchFragment.STATE_UNDERWAY) {

            // Before STATE_UNDERWAY the core player list is registered again on every tick, so the
            // manager gets the current list.
            for (Player player : getMatch().getCore().getPlayers()) {
                getFragment().getPlayerManager().addPlayer(player.getId(), player.getName(), player.getTeam());
            }

        }

        // Rows are rebuilt from scratch on each tick rather than updated in place.
        mRadiantTeam.removeAllViews();
        mDireTeam.removeAllViews();

        if (status <= MatchFragment.STATE_HERO_SELECTION) {

            // Hero selection

            for (Player player : getMatch().getCore().getPlayers()) {
                View view = getPlayerRow(player.getName(), player.getHeroId());

                // Players whose team is neither RADIANT nor DIRE get a row and a listener, but the
                // row is never added to a container.
                if (player.getTeam() == Team.RADIANT) {
                    ((ViewManager) view).removeView(view.findViewById(R.id.player_kda));
                    ((ViewManager) view).removeView(view.findViewById(R.id.player_cs));
                    mRadiantTeam.addView(view);
                } else if (player.getTeam() == Team.DIRE) {
                    ((ViewManager) view).removeView(view.findViewById(R.id.player_kda));
                    ((ViewManager) view).removeView(view.findViewById(R.id.player_cs));
                    mDireTeam.addView(view);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), getString(R.string.cannot_show_player_stats_during_hero_selection),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

        } else if (status >= MatchFragment.STATE_PREGAME) {

            // Match has started

            int side = 0;

            // Radiant is handled first. side counts the passes, so 0 means radiant and 1 means dire,
            // and the same number is passed to the dialog as the side.
            for (Scoreboard scoreboard : new Scoreboard[]{getMatch().getLive().getRadiant(),
                    getMatch().getLive().getDire()}) {

                LinearLayout team;

                // Any side other than Team.RADIANT goes to the dire container.
                if (side != Team.RADIANT) {
                    team = mDireTeam;
                } else {
                    team = mRadiantTeam;
                }

                for (ScoreboardPlayer player : scoreboard.getPlayers()) {

                    // Names come from the player manager, filled from the core player list, since
                    // only the account id is used here.
                    View view = getPlayerRow(getFragment().getPlayerManager().getPlayerName(player.getAccountId()), player.getHeroId(), player.getLevel());

                    // A hero id of 0 means no hero yet (getPlayerRow shows the awaiting text for
                    // it), so it isn't recorded.
                    if (player.getHeroId() != 0) {
                        getFragment().getPlayerManager().setPlayerHero(player.getAccountId(), player.getHeroId());
                    }

                    // Example: 7 kills, 2 deaths and 11 assists give "7 / 2 / 11"; 143 last hits
                    // and 12 denies give "143 / 12".
                    String ratio = player.getKills() + " / ";
                    ratio += player.getDeaths() + " / ";
                    ratio += player.getAssists();

                    ((TextView) view.findViewById(R.id.player_kda)).setText(ratio);

                    ratio = player.getLastHits() + " / ";
                    ratio += player.getDenies();

                    ((TextView) view.findViewById(R.id.player_cs)).setText(ratio);

                    // A final copy is needed because side changes after this row's listener is
                    // created.
                    final int playerSide = side;

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PlayerDialog.showPlayerDialog(getFragment(), player, playerSide);
                        }
                    });

                    // Item slot j fills the j-th of these six views, so at most six item entries
                    // fit; slots holding 0 leave their view as inflated.
                    int[] ids = new int[]{R.id.stat_item1, R.id.stat_item2, R.id.stat_item3, R.id.stat_item4, R.id.stat_item5, R.id.stat_item6};

                    for (int j = 0; j < player.getItems().length; j++) {
                        if (player.getItems()[j] != 0) {
                            int item = player.getItems()[j];
                            ImageView itemStat = (ImageView) view.findViewById(ids[j]);
                            CommonImageLoader.loadItemImage(getActivity(), itemStat, item);
                        }
                    }

                    team.addView(view);

                }

                side++;

            }

        }
    }

    /**
     * Inflates one row with no parent. Hero 0 shows the awaiting-selection string and loads no
     * image. A level above 0 adds a prefix, e.g. level 12 gives "L12 " plus the hero name.
     */
    private View getPlayerRow(String name, int hero, int level) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.match_partial_teams_player_row, null);
        ((TextView) view.findViewById(R.id.player_name)).setText(name);
        TextView heroName = (TextView) view.findViewById(R.id.player_hero_name);
        if (hero != 0) {
            String heroNameS = StaticNames.getHeroName(hero);
            if (level > 0) {
                heroName.setText("L" + level + " " + heroNameS);
            } else {
                heroName.setText(heroNameS);
            }
            ImageView heroImage = (ImageView) view.findViewById(R.id.player_hero_image);
            // Load hero image
            CommonImageLoader.loadHeroImage(getActivity(), heroImage, hero);
        } else {
            heroName.setText(getString(R.string.hero_awaiting_selection));
        }
        return view;
    }

    private View getPlayerRow(String name, int hero) {
        // Level 0 means no level prefix, as used during hero selection.
        return getPlayerRow(name, hero, 0);
    }

    @Override
    public boolean shouldRun(int status) {
        return true;
    }


}
