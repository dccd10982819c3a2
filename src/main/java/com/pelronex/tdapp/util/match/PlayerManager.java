/*
 * Keeps a map from player id string to Player model so that names and hero ids can be looked up by
 * id. Ids that are null, empty or "0" count as invalid: name and hero lookups on them return "" or
 * 0, and hero updates for them are dropped.
 */
package com.pelronex.tdapp.util.match;

import com.pelronex.tdapp.model.json.Player;

import java.util.HashMap;

public class PlayerManager {
    HashMap<String, Player> mPlayerMap = new HashMap<String, Player>();

    public PlayerManager(){}

    /**
     * A repeated id only renames the stored player; its team stays as first added.
     */
    public void addPlayer(String id, String name, int teamId) {
        if (mPlayerMap.containsKey(id)) {
            mPlayerMap.get(id).setName(name);
        } else {
            Player player = new Player();
            player.setId(id);
            player.setName(name);
            player.setTeam(teamId);
            mPlayerMap.put(id, player);
        }
    }

    /**
     * Unlike the other getters, this one does no id check and returns null for an unknown id.
     */
    public Player getPlayer(String id) {
        return mPlayerMap.get(id);
    }

    public void setPlayerHero(String id, int heroId) {
        if (!idIsValid(id)) return;
        mPlayerMap.get(id).setHeroId(heroId);
    }

    public String getPlayerName(String id) {
        if (idIsValid(id)) {
            if (mPlayerMap.containsKey(id)) {
                return mPlayerMap.get(id).getName();
            } else {
                return "";
            }
        } else {return "";}
    }

    public int getPlayerHero(String id) {
        if (idIsValid(id)) {
            if (mPlayerMap.containsKey(id)) {
                return mPlayerMap.get(id).getHeroId();
            } else {
                return 0;
            }
        } else {return 0;}
    }

    public boolean idIsValid(String id) {
        if (id == null || id.equals("") || id.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

}
