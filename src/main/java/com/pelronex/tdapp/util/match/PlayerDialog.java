/*
 * Builds and shows a one-off dialog of a scoreboard player's live stats. It inflates a stats panel
 * tinted by team, fills its text fields through the V helpers, and loads hero, item, ability and
 * talent images. It also builds the ability-level rows and talent rows at run time. The player's
 * name comes from the fragment's PlayerManager by account id. Nothing is kept between calls: each
 * call inflates fresh views, and tapping the panel or the talent area closes the dialog.
 */
package com.pelronex.tdapp.util.match;

import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.Ability;
import com.pelronex.tdapp.model.json.ScoreboardPlayer;
import com.pelronex.tdapp.model.json.Talent;
import com.pelronex.tdapp.model.json.Team;
import com.pelronex.tdapp.util.CommonImageLoader;
import com.pelronex.tdapp.util.Formatters;
import com.pelronex.tdapp.util.StaticNames;
import com.pelronex.tdapp.util.V;

import java.text.NumberFormat;

public class PlayerDialog {
    /**
     * team is compared only with Team.RADIANT; any other value gets the dire background.
     */
    public static void showPlayerDialog(final MatchFragment fragment, final ScoreboardPlayer player, final int team) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        RelativeLayout stats = (RelativeLayout)fragment.getActivity().getLayoutInflater().inflate(R.layout.match_partial_teams_player_dialog, null);
        if (team == Team.RADIANT) {
            stats.setBackgroundResource(R.drawable.button_background_radiant);
        } else {
            stats.setBackgroundResource(R.drawable.button_background_dire);
        }

        // Uses the device's default locale for grouping, so a net worth of 12345 shows as 12,345
        // in a US locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        V.getAndSetTextView(stats, R.id.stat_name, fragment.getPlayerManager().getPlayerName(player.getAccountId()));
        // Hero id 0 means no hero has been picked yet, so the awaiting-selection text is shown and
        // no hero image is loaded.
        if (player.getHeroId() != 0) {
            V.getAndSetTextView(stats, R.id.stat_hero_name, StaticNames.getHeroName(player.getHeroId()));
            ImageView hero_image = (ImageView) stats.findViewById(R.id.stat_hero_image);
            CommonImageLoader.loadHeroImage(fragment.getActivity(), hero_image, player.getHeroId());

        } else {
            V.getAndSetTextView(stats, R.id.stat_hero_name, fragment.getString(R.string.hero_awaiting_selection));
        }

        V.getAndSetTextView(stats, R.id.stat_kills, player.getKills());
        V.getAndSetTextView(stats, R.id.stat_deaths, player.getDeaths());
        V.getAndSetTextView(stats, R.id.stat_assists, player.getAssists());
        V.getAndSetTextView(stats, R.id.stat_networth, numberFormat.format(player.getNetWorth()));
        V.getAndSetTextView(stats, R.id.stat_gold, numberFormat.format(player.getGold()));
        V.getAndSetTextView(stats, R.id.stat_gpm, player.getGPM());
        V.getAndSetTextView(stats, R.id.stat_xpm, player.getXPM());
        V.getAndSetTextView(stats, R.id.stat_last_hits, player.getLastHits());
        V.getAndSetTextView(stats, R.id.stat_denies, player.getDenies());
        V.getAndSetTextView(stats, R.id.stat_hero_level, "L" + player.getLevel());

        // These are the six slot views in display order. Item i goes into slot i, so the items
        // array is expected to hold at most six entries.
        int[] itemIds = {R.id.stat_item1, R.id.stat_item2, R.id.stat_item3, R.id.stat_item4, R.id.stat_item5, R.id.stat_item6};
        for (int i = 0; i < player.getItems().length; i++) {
            // A zero id is an empty slot, which keeps the layout's default image and gets no click
            // handler.
            if (player.getItems()[i] != 0) {
                // Copied to a final local so the click listener can show this slot's item name as
                // a toast.
                final int itemId = player.getItems()[i];
                ImageView itemImage = (ImageView) stats.findViewById(itemIds[i]);
                CommonImageLoader.loadItemImage(fragment.getActivity(), itemImage, itemId);
                itemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(fragment.getActivity(), StaticNames.getItemName(itemId), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // Maps the ultimate state to a label and color. States 0 and unknown values use the
        // stat_ultimate_0 label, state 1 appends the cooldown such as " (45s)", and states 2 and 3
        // get the xp and radiant colors.
        switch (player.getUltimateState()) {
            case 0:
                V.getAndSetTextView(stats, R.id.stat_ultimate, fragment.getString(R.string.stat_ultimate_0));
                // In state 0 the dire color is applied only from level 6 on; below that the text
                // keeps the layout's color.
                if (player.getLevel() >= 6) {
                    V.setTextViewColor(stats, R.id.stat_ultimate, fragment.getResources().getColor(R.color.dire));
                }
                break;
            case 1:
                V.getAndSetTextView(stats, R.id.stat_ultimate, fragment.getString(R.string.stat_ultimate_1) + " (" + player.getUltimateCooldown() + "s)");
                V.setTextViewColor(stats, R.id.stat_ultimate, fragment.getResources().getColor(R.color.dire));
                break;
            case 2:
                V.getAndSetTextView(stats, R.id.stat_ultimate, fragment.getString(R.string.stat_ultimate_2));
                V.setTextViewColor(stats, R.id.stat_ultimate, fragment.getResources().getColor(R.color.xp));
                break;
            case 3:
                V.getAndSetTextView(stats, R.id.stat_ultimate, fragment.getString(R.string.stat_ultimate_3));
                V.setTextViewColor(stats, R.id.stat_ultimate, fragment.getResources().getColor(R.color.radiant));
                break;
            default:
                V.getAndSetTextView(stats, R.id.stat_ultimate, fragment.getString(R.string.stat_ultimate_0));
                V.setTextViewColor(stats, R.id.stat_ultimate, fragment.getResources().getColor(R.color.lowlight));
                break;
        }

        // Any positive respawn timer gets the stat_existence_1 label in the dire color; zero or
        // less gets stat_existence_0 in the radiant color.
        if (player.getRespawnTimer() > 0) {
            V.getAndSetTextView(stats, R.id.stat_existence, fragment.getString(R.string.stat_existence_1));
            V.setTextViewColor(stats, R.id.stat_existence, fragment.getResources().getColor(R.color.dire));
        } else {
            V.getAndSetTextView(stats, R.id.stat_existence, fragment.getString(R.string.stat_existence_0));
            V.setTextViewColor(stats, R.id.stat_existence, fragment.getResources().getColor(R.color.radiant));
        }

        LinearLayout abilitiesWrapper = (LinearLayout)stats.findViewById(R.id.abilities_wrapper);

        // Abilities are walked last to first and each row is inserted at the front, which restores
        // array order. The exception is the fifth row (i == 4), which is appended at the end
        // instead. With five abilities A0 to A4, the rows read A1, A2, A3, A4, A0.
        for (int i=0; i < player.getAbilities().length; i++) {
            final Ability ability = player.getAbilities()[(player.getAbilities().length - i) - 1];
            // Each ability gets its own inflated row, holding its image followed by one cell per
            // build entry.
            LinearLayout wrapper = (LinearLayout)fragment.getActivity().getLayoutInflater().inflate(R.layout.match_partial_teams_player_ability_row,null);

            ImageView abilityImage = (ImageView)wrapper.findViewById(R.id.stat_ability_image);

            abilityImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(fragment.getActivity(), ability.getName(), Toast.LENGTH_SHORT).show();
                }
            });

            // Ability id 5002 is drawn with the talent image only when the player has talents;
            // otherwise it loads like any other ability, by numeric id.
            if (Integer.valueOf(ability.getId()) == 5002 && player.hasTalents()) {
                CommonImageLoader.loadTalentImage(fragment.getActivity(), abilityImage);
            } else {
                CommonImageLoader.loadAbilityImage(fragment.getActivity(), abilityImage, Integer.valueOf(ability.getId()));
            }

            // Adds one narrow cell per build entry, 10dp by 20dp with a 1dp left gap. Entries
            // equal to 1 are shaded and numbered by position, so build {1, 0, 1} shows cells "1",
            // blank, "3".
            for (int j = 0; j < ability.getBuild().length; j++) {
                int isLeveled = ability.getBuild()[j];
                TextView buildLevel = new TextView(fragment.getActivity());
                buildLevel.setWidth(Formatters.dpToPixel(fragment.getActivity(), 10));
                buildLevel.setHeight(Formatters.dpToPixel(fragment.getActivity(), 20));
                buildLevel.setGravity(Gravity.CENTER);
                buildLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                buildLevel.setTextColor(fragment.getResources().getColor(R.color.main));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(Formatters.dpToPixel(fragment.getActivity(), 1), 0, 0, 0);
                buildLevel.setLayoutParams(params);

                if (isLeveled == 1) {
                    buildLevel.setBackgroundColor((fragment.getResources().getColor(R.color.background3)));
                    // On the 5002 row of a player with talents, leveled cells are shaded but left
                    // unnumbered.
                    if (!player.hasTalents() || Integer.valueOf(ability.getId()) != 5002)
                        buildLevel.setText("" + (j + 1));
                }
                wrapper.addView(buildLevel);
            }
            if (i == 4) {
                abilitiesWrapper.addView(wrapper);
            } else {
                abilitiesWrapper.addView(wrapper,0);
            }

        }

        LinearLayout talentsWrapper = (LinearLayout) stats.findViewById(R.id.talents_wrapper);

        // Talent rows are added in array order. Every even index gets a 7-pixel top margin
        // (setMargins takes pixels, not dp), so the rows appear in pairs: 0 and 1, 2 and 3, and so
        // on.
        if (player.hasTalents()) {
            for (int i = 0; i < player.getTalents().length; i++) {
                Talent talent = player.getTalents()[i];
                LinearLayout talentWrapper = (LinearLayout) fragment.getActivity().getLayoutInflater().inflate(R.layout.match_partial_teams_player_talent_row, null);
                // The string resource is used as a format pattern that takes the talent level
                // first, then the name.
                V.getAndSetTextView(talentWrapper, R.id.stat_talent_name, String.format(fragment.getString(R.string.talent_string_with_level), talent.getTalentLevel(), talent.getName()));
                // Leveled talents are recolored with the main color; the others keep the row
                // layout's color.
                if (talent.getLevelled()) {
                    V.setTextViewColor(talentWrapper, R.id.stat_talent_name, fragment.getResources().getColor(R.color.main));
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i%2 == 0) {
                    params.setMargins(0,7,0,0);
                }
                talentsWrapper.addView(talentWrapper, params);
            }
        }
        builder.setView(stats);
        builder.create();

        // show() returns the dialog that is on screen, and the dismiss listeners below need that
        // reference, so they are attached after it.
        final AlertDialog dialog = builder.show();

        // Taps on the talent area, like taps on the panel background below, close the dialog.
        talentsWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        stats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
