/*
 * Draws the live match map: hero icons are placed at their reported positions over team-colored
 * circles, and a transparent bitmap marks each tower and barracks as standing or destroyed.
 * setUpRunOnce picks the map picture from the match id and records the map view's size once.
 * runOnTick then clears the map wrapper and rebuilds all of it each tick, adding heroes only from
 * pregame on but drawing buildings on every tick. The stored width and height feed every position,
 * so the map view must already be laid out when setup runs.
 */
package com.pelronex.tdapp.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.model.json.Scoreboard;
import com.pelronex.tdapp.model.json.ScoreboardPlayer;
import com.pelronex.tdapp.model.json.Team;
import com.pelronex.tdapp.util.CommonImageLoader;
import com.pelronex.tdapp.util.Formatters;
import com.pelronex.tdapp.util.match.PlayerDialog;

public class MapViewTask extends MatchUpdateViewTask {
	RelativeLayout mMapWrapper;

	/**
	 * These are the map's pixel size, read once in setUpRunOnce; every percentage coordinate below
	 * is scaled by these two values.
	 */
	int mMapHeight;
	int mMapWidth;

	// Tower positions as percentages of the map size
	final Point[] towerPlacement = {
			// Radiant
			new Point(13, 39),
			new Point(13, 55),
			new Point(9, 71),

			new Point(40, 59),
			new Point(28, 68),
			new Point(22, 74),

			new Point(82, 86),
			new Point(46, 88),
			new Point(26, 87),

			new Point(15, 79),
			new Point(18, 82),

			// Dire
			new Point(21, 13),
			new Point(50, 13),
			new Point(71, 14),

			new Point(56, 48),
			new Point(65, 37),
			new Point(75, 27),

			new Point(88, 61),
			new Point(88, 47),
			new Point(88, 32),

			new Point(79, 19),
			new Point(82, 22), };

	// Barracks positions as percentages of the map size
	final Point[] raxPlacement = {
			// Radiant
			new Point(10, 73),
			new Point(6, 73),
			new Point(19, 76),
			new Point(17, 74),
			new Point(22, 88),
			new Point(22, 84),

			// Dire
			new Point(72, 15),
			new Point(72, 11),
			new Point(77, 24),
			new Point(75, 22),
			new Point(89, 26),
			new Point(85, 26) };

	public MapViewTask(MatchFragment fragment) {
		super(fragment);
	}

	@Override
	public void setUpRunOnce() {
		mMapWrapper = (RelativeLayout) getView().findViewById(R.id.map_wrapper);
		
		// Matches with ids below the first bound get one map picture and ids below the second
		// bound get another; later ids keep the picture set in the layout.
		if (getMatch().getCore().getIdLong() < 2841920000L) {
			((ImageView) getView().findViewById(R.id.dota_map)).setImageDrawable(getFragment().getResources().getDrawable(R.drawable.td_map_686));
		} else if (getMatch().getCore().getIdLong() < 3534265000L) {
			((ImageView) getView().findViewById(R.id.dota_map)).setImageDrawable(getFragment().getResources().getDrawable(R.drawable.td_map_700));
		}
		// The width and height are read only here and reused on every tick. A view that has not
		// been laid out yet reports 0 for both.
		mMapWidth = getView().findViewById(R.id.dota_map).getWidth();
		mMapHeight = getView().findViewById(R.id.dota_map).getHeight();
	}

	@Override
	public void runOnTick(int status) {
		// Removing every child drops the previous tick's hero views and building bitmap before
		// everything is rebuilt.
		mMapWrapper.removeAllViews();
		if (status >= MatchFragment.STATE_PREGAME) {
			updateTeamLive(getMatch().getLive().getRadiant(), Team.RADIANT);
			updateTeamLive(getMatch().getLive().getDire(), Team.DIRE);
		}

		// Buildings are added after the heroes, so their bitmap sits above the icons. Pixels that
		// the bitmap does not draw on stay transparent.
		drawBuildings();
	}

	private void updateTeamLive(Scoreboard team, final int side) {
		for (final ScoreboardPlayer player : team.getPlayers()) {
			final View icon = getActivity().getLayoutInflater().inflate(R.layout.match_partial_map_hero_icon, null);
			final ImageView mapHeroIcon = (ImageView) icon.findViewById(R.id.hero_icon);
			CommonImageLoader.loadHeroIcon(getActivity(), mapHeroIcon, player.getHeroId());
			mapHeroIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// player and side are final, so each listener opens the dialog for the hero it
					// was built with.
					PlayerDialog.showPlayerDialog(getFragment(), player, side);
				}
			});

			LinearLayout.LayoutParams heroMarginParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			// Calculate position
			float xPos = player.getPositionX() / 100f * mMapWidth * 0.95f;
			float yPos = player.getPositionY() / 100f * mMapHeight * 0.95f;

			heroMarginParam.setMargins((int) xPos, (int) yPos, 0, 0);
			mapHeroIcon.setLayoutParams(heroMarginParam);

			// Add the underlay behind the hero
			final View underlay = getActivity().getLayoutInflater().inflate(R.layout.match_partial_map_hero_underlay, null);

			// This 48 dp square bitmap holds a circle whose radius is half the width, so the
			// circle touches all four edges.
			int underlayWidth = Formatters.dpToPixel(getActivity(), 48);
			Bitmap underlayBMP = Bitmap.createBitmap(underlayWidth, underlayWidth, Bitmap.Config.ARGB_8888);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// A respawn timer of 0 picks the plain team color; any other value picks that team's
			// dead color.
			if (player.getRespawnTimer() == 0) {
				if (side == Team.RADIANT) {
					// Radiant translucent
					paint.setColor(getFragment().getResources().getColor(R.color.radiant_transparent));
				} else {
					// Dire translucent
					paint.setColor(getFragment().getResources().getColor(R.color.dire_transparent));
				}
			} else {
				if (side == Team.RADIANT) {
					// Radiant translucent
					paint.setColor(getFragment().getResources().getColor(R.color.radiant_transparent_dead));
				} else {
					// Dire translucent
					paint.setColor(getFragment().getResources().getColor(R.color.dire_transparent_dead));
				}
			}

			Canvas canvas = new Canvas(underlayBMP);
			float centerX = underlayWidth / 2;
			float centerY = underlayWidth / 2;

			canvas.drawCircle(centerX, centerY, centerX, paint);

			ImageView heroUnderlayIcon = (ImageView) underlay.findViewById(R.id.hero_underlay);
			heroUnderlayIcon.setAdjustViewBounds(true);
			heroUnderlayIcon.setImageBitmap(underlayBMP);

			int offset = Formatters.dpToPixel(getActivity(), 6);
			LinearLayout.LayoutParams underlayMarginParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// The underlay is shifted 6 dp up and to the left of the icon's margin so the larger
			// circle surrounds the icon.
			underlayMarginParam.setMargins((int) xPos - offset, (int) yPos - offset, 0, 0);
			heroUnderlayIcon.setLayoutParams(underlayMarginParam);

			// Add overlay and underlay to wrapper
			if (player.getRespawnTimer() > 0) {
				mMapWrapper.addView(icon);
				mMapWrapper.addView(underlay);
			} else {
				mMapWrapper.addView(underlay);
				mMapWrapper.addView(icon);
			}

		}
	}

	@Override
	public boolean shouldRun(int status) {
		return true;
	}

	/**
	 * Draws the Towers and stuff on the map.
	 */
	public void drawBuildings() {
		// A new image view is built each call because runOnTick removed the previous one.
		ImageView map = new ImageView(getActivity());
		map.setMinimumWidth(mMapWidth);
		map.setMinimumHeight(mMapHeight);

		// Paint Stuff
		Bitmap mutableBitmap;
		// If the bitmap cannot be allocated, a toast is shown and no buildings are drawn this
		// tick; the hero views already added remain.
		try {
			mutableBitmap = Bitmap.createBitmap(mMapWidth, mMapHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			Toast.makeText(getActivity(), getString(R.string.ex_out_of_memory), Toast.LENGTH_SHORT).show();
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas(mutableBitmap);

		// Draw Towers
		for (int i = 0; i < towerPlacement.length; i++) {
			// Bit i of the tower state belongs to towerPlacement[i], so the array order must
			// follow the bit order, with indexes 0 to 10 Radiant and 11 to 21 Dire. Without live
			// data, flag stays 1 and every tower is drawn as standing.
			int flag = 1;
			if (getMatch().getLive() != null) {
				flag = (1 << i) & getMatch().getLive().getTowerState();
			}

			float centerX = (towerPlacement[i].x / 100f) * mMapWidth;
			// Centers are cut down to whole pixels.
			centerX = (int) centerX;
			float centerY = (towerPlacement[i].y / 100f) * mMapHeight;
			centerY = (int) centerY;

			// Each tower is a 14 dp circle in the border color with a 10 dp circle in the fill
			// color on top, leaving a 2 dp ring. A cleared bit uses the main and dead colors
			// instead of the team colors.
			if (flag == 0) {
				paint.setColor(getFragment().getResources().getColor(R.color.main));
			} else {
				if (i < 11) {
					paint.setColor(getFragment().getResources().getColor(R.color.radiant_border));
				} else {
					paint.setColor(getFragment().getResources().getColor(R.color.dire_border));
				}
			}

			int width = Formatters.dpToPixel(getActivity(), 14);
			canvas.drawCircle(centerX, centerY, width / 2, paint);

			if (flag == 0) {
				paint.setColor(getFragment().getResources().getColor(R.color.dead));
			} else {
				if (i < 11) {
					paint.setColor(getFragment().getResources().getColor(R.color.radiant));
				} else {
					paint.setColor(getFragment().getResources().getColor(R.color.dire));
				}
			}
			width = Formatters.dpToPixel(getActivity(), 10);
			canvas.drawCircle(centerX, centerY, width / 2, paint);
		}

		// Draw Rax
		for (int i = 0; i < raxPlacement.length; i++) {
			// Barracks use the barracks state bits the same way, with indexes 0 to 5 Radiant and 6
			// to 11 Dire.
			int flag = 1;
			if (getMatch().getLive() != null) {
				flag = (1 << i) & getMatch().getLive().getBarracksState();
			}

			float centerX = (raxPlacement[i].x / 100f) * mMapWidth;
			centerX = (int) centerX;
			float centerY = (raxPlacement[i].y / 100f) * mMapHeight;
			centerY = (int) centerY;

			if (flag == 0) {
				paint.setColor(getFragment().getResources().getColor(R.color.main));
			} else {
				if (i < 6) {
					paint.setColor(getFragment().getResources().getColor(R.color.radiant_border));
				} else {
					paint.setColor(getFragment().getResources().getColor(R.color.dire_border));
				}
			}
			// Unlike the towers, the point here is the square's top-left corner: a 9 dp border
			// square is drawn first, then a fill square from 2 to 7 dp inside it, leaving a 2 dp
			// frame.
			canvas.drawRect(centerX, centerY, centerX + Formatters.dpToPixel(getActivity(), 9), centerY + Formatters.dpToPixel(getActivity(), 9), paint);

			if (flag == 0) {
				paint.setColor(getFragment().getResources().getColor(R.color.dead));
			} else {
				if (i < 6) {
					paint.setColor(getFragment().getResources().getColor(R.color.radiant));
				} else {
					paint.setColor(getFragment().getResources().getColor(R.color.dire));
				}
			}
			canvas.drawRect(centerX + Formatters.dpToPixel(getActivity(), 2), centerY + Formatters.dpToPixel(getActivity(), 2), centerX + Formatters.dpToPixel(getActivity(), 7),
					centerY + Formatters.dpToPixel(getActivity(), 7), paint);
		}

		map.setAdjustViewBounds(true);
		map.setImageBitmap(mutableBitmap);
		mMapWrapper.addView(map);
	}
}
