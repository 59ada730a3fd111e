/*
 * Runs the end-of-game screen, which is a list of final scores, and handles what the user does
 * next. onCreateView inflates rootView. onActivityCreated reads the GameState from the activity's
 * intent and asks ScoreRepository to load photos, passing this fragment as the listener.
 * onPartieChanged then fills the list, adds the winners' photos, wires the buttons and prepares
 * the share content. Replay saves career stats and opens a playing-order dialog; startNewGame then
 * reorders the players, resets them and relaunches the game activity. statsShown decides whether
 * stats open in a side pane or in a separate activity.
 */
package com.ck.molkky;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.ck.molkky.activities.MainActivity;
import com.ck.molkky.activities.PartieActivity;
import com.ck.molkky.activities.StatsJoueurActivity;
import com.ck.molkky.activities.StatsPartieActivity;
import com.ck.molkky.adapter.PlayerScoreAdapter;
import com.ck.molkky.adapter.TeamScoreAdapter;
import com.ck.molkky.callback.GameEndListener;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.game.GroupHelper;
import com.ck.molkky.game.TeamHelper;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;
import com.ck.molkky.util.ColorPalette;
import com.ck.molkky.util.GameUtils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * End-of-game screen. It shows the ranking, the winners' photos and a share button, and offers
 * cancel, replay, menu and quit. game.isTeamMode() picks the team branch throughout this class;
 * otherwise players are handled one by one.
 */
public class FragmentFin extends ListFragment implements GameEndListener {

	/**
	 * Set in onCreateView and read by onActivityCreated and onPartieChanged, so inflation must
	 * happen before either runs.
	 */
	protected View rootView;

	/**
	 * Looked up in onActivityCreated. Its enabled state and alpha show whether the side pane
	 * already shows the game stats.
	 */
	Button statsButton;

	/**
	 * Deserialized from the intent bundle in onActivityCreated, so it is null if the bundle has no
	 * "PARAMS_PARTIE". Replay reorders and resets this object in place before passing it on.
	 */
	GameState game;

	/**
	 * addWinnerPhotos appends one ImageView per winner to this layout.
	 */
	LinearLayout winnerPhotoLayout;

	/**
	 * Stays false until the end of onPartieChanged, where it becomes true only if the activity's
	 * layoutFragmentStats view exists and is visible.
	 */
	boolean statsShown = false;

	/**
	 * Colour names drawn for randomly built teams, read by team number, so team 0 takes the first
	 * entry.
	 */
	ArrayList<String> teamColors = new ArrayList<>();

	/**
	 * Index 0 of the teams or players is treated as the winner. The quote is the header, then
	 * statsGame, which stays empty in team mode and for a single player, then the result text. The
	 * content URL is fixed.
	 */
	private ShareLinkContent buildShareContent() {
		Resources res = getResources();
		String statsGame = "";
		String header;

		if (game.isTeamMode()) {
			// Every other team counts as a foe, e.g. 3 teams give 2, which serves as both the
			// plural quantity and its format argument.
			int nbFoes = game.getTeams().size() - 1;

			// With one player per team the loop body never runs, so the header starts directly
			// with the plural text.
			StringBuilder playersString = new StringBuilder();
			// Joins the names of the first getPlayersPerTeam() players of the winning team, e.g.
			// with 3: "A, B and C". The last pair is joined with the localized "and".
			for (int i = 0; i < game.getPlayersPerTeam() - 1; i++) {
				playersString.append(game.getTeams().get(0).getPlayers().get(i).getName());
				if (i + 1 < game.getPlayersPerTeam() - 1) {
					playersString.append(", ");
				} else {
					playersString.append(" ").append(getString(R.string.and)).append(" ")
							.append(game.getTeams().get(0).getPlayers().get(game.getPlayersPerTeam() - 1).getName());
				}
			}
			playersString.append(" ").append(res.getQuantityString(R.plurals.haveBeatXTeam, nbFoes, nbFoes));

			header = playersString.toString();
		} else {
			int nbFoes = game.getPlayers().size() - 1;

			// A single-player game is reported as training instead of a win.
			if (game.getPlayers().size() > 1)
				header = game.getPlayers().get(0).getName() + " " + res.getQuantityString(R.plurals.haveBeatXPlayer, nbFoes, nbFoes);
			else
				header = game.getPlayers().get(0).getName() + " " + getString(R.string.gotATrainingAtMolkky);

			// Exactly two players gives "A <hadBeat> B(points) <atMolkky>"; no space precedes the
			// parenthesis.
			if (game.getPlayers().size() == 2)
				statsGame = game.getPlayers().get(0).getName() + " " + getString(R.string.hadBeat) + " " + game.getPlayers().get(1).getName() + "(" + game.getPlayers().get(1).getPoints() + ") " + getString(R.string.atMolkky) + System.getProperty("line.separator");

			if (game.getPlayers().size() >= 3) {
				StringBuilder strBuilderBattedPlayers = new StringBuilder();
				// Lists the beaten players 1..size-1 with their points, e.g. 4 players: "B(p), C(p)
				// and D(p)". With 3 players the loop runs once and gives "B(p) and C(p)".
				for (int j = 1; j < game.getPlayers().size() - 1; j++) {
					strBuilderBattedPlayers.append(game.getPlayers().get(j).getName()).append("(").append(game.getPlayers().get(j).getPoints()).append(")");
					if (j + 1 < game.getPlayers().size() - 1) {
						strBuilderBattedPlayers.append(", ");
					} else {
						strBuilderBattedPlayers.append(" ").append(getString(R.string.and)).append(" ").append(game.getPlayers().get(game.getPlayers().size() - 1).getName()).append("(").append(game.getPlayers().get(game.getPlayers().size() - 1).getPoints()).append(")");
					}
				}
				statsGame = game.getPlayers().get(0).getName() + " " + getString(R.string.hadBeat) + " " + strBuilderBattedPlayers.toString() + " " + getString(R.string.atMolkky) + System.getProperty("line.separator");
			}
		}

		String gameDetails = buildResultText();

		String detailedStats = statsGame + gameDetails;

		ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();
		contentBuilder.setQuote(header + System.getProperty("line.separator") + detailedStats);
		contentBuilder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.ck.molkky"));
		return contentBuilder.build();
	}

	/**
	 * Builds the game settings text: target score and pallier on the first line, then the mode,
	 * then one line per active variant. For example, a team game with zap only gives three lines.
	 */
	private String buildResultText() {
		String pointsText = String.format(getString(R.string.gameInXPoints), game.getTargetScore()) + ", " + getString(R.string.pallierA) + " " + game.getPallier();

		if (game.isTeamMode()) {
			pointsText += System.getProperty("line.separator") + getString(R.string.teamMode);
		} else {
			pointsText += System.getProperty("line.separator") + getString(R.string.singleMode);
		}

		if (game.isZapVariant()) {
			pointsText += System.getProperty("line.separator") + getString(R.string.zapVarOn);
		}

		if (game.isAbsoluteElimination()) {
			pointsText += System.getProperty("line.separator") + getString(R.string.absoluteElimVarOn);
		}

		return pointsText;
	}

	/**
	 * Clears per-game progress (eliminated flag, hits, misses, points, current turn) for every
	 * player and, in team mode, every team. Career stats are not touched; saveStats has already
	 * sent them before replay.
	 */
	private void resetPlayerStats() {
		if (game.isTeamMode()) {
			for (com.ck.molkky.model.Team team : game.getTeams()) {
				for (Player player : team.getPlayers()) {
					player.setEliminated(false);
					// The hits list is emptied in place and the same empty list is passed to
					// setHits.
					ArrayList<String> hits = player.getHits();
					hits.clear();
					player.setHits(hits);
					player.setMisses(0);
					player.setPoints(0);
					player.setCurrent(false);
				}
				// Team-level counters are reset as well, since the team score is kept apart from
				// the players' points.
				team.setMisses(0);
				team.setEliminated(false);
				ArrayList<String> hits = team.getHits();
				hits.clear();
				team.setHits(hits);
				team.setScore(0);
			}
		} else {
			for (Player player : game.getPlayers()) {
				player.setEliminated(false);
				ArrayList<String> hits = player.getHits();
				hits.clear();
				player.setHits(hits);
				player.setMisses(0);
				player.setPoints(0);
				player.setCurrent(false);
			}
		}
	}

	/**
	 * Reverses each team's player list in place, so each team's last listed player becomes its
	 * first. The order of the teams themselves stays unchanged.
	 */
	private void reverseTeamOrder() {
		for (com.ck.molkky.model.Team team : game.getTeams()) {
			ArrayList<Player> players = team.getPlayers();

			Collections.reverse(players);
			team.setPlayers(players);
		}
	}

	/**
	 * Divides the display height by the argument, e.g. a 1920 px height with 8f gives 240 px. The
	 * result is used as a square photo size.
	 */
	private float screenHeightFraction(float fraction) {
		Display display = requireActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y / fraction;
	}

	/**
	 * Requires the launching intent to carry a "BUNDLE" extra. Runs after onCreateView, so
	 * rootView can already be searched.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		winnerPhotoLayout = rootView.findViewById(R.id.photoGagnant);
		statsButton = rootView.findViewById(R.id.bStatsPartie);

		Intent intent = requireActivity().getIntent();
		Bundle thisActivityBundle = intent.getBundleExtra("BUNDLE");
		game = (GameState) thisActivityBundle.getSerializable("PARAMS_PARTIE");
		// This fragment is passed as the GameEndListener. Photos are only loaded when the bundle
		// held a game.
		if (game != null) ScoreRepository.getInstance(requireActivity().getApplicationContext()).loadGamePhotos(this, game);
	}

	/**
	 * Gathers the career-stats object of every player, across all teams in team mode, into one
	 * list and sends it to updateStats with the zap flag. Replay, menu and quit call it; cancel
	 * does not.
	 */
	private void saveStats() {
		List<com.ck.molkky.model2.Team> teams = new ArrayList<>();

		if (game.isTeamMode()) {
			for (com.ck.molkky.model.Team team : game.getTeams()) {
				for (Player player : team.getPlayers()) {
					teams.add(player.getCareerStats());
				}
			}
		} else {
			for (Player player : game.getPlayers()) {
				teams.add(player.getCareerStats());
			}
		}
		ScoreRepository scoreRepository = ScoreRepository.getInstance(requireActivity().getApplicationContext());
		scoreRepository.updateStats(null, teams, game.isZapVariant());
	}

	/**
	 * Request code that ties the playing-order dialog to this fragment; the dialog type string
	 * uses the same name.
	 */
	static final int CHOIX_ORDRE_JEU = 1000;

	/**
	 * Sets the dialog's title, icon and a message worded for team or single mode, and passes it
	 * the team-mode flag.
	 */
	private void showPlayingOrderDialog() {
		AlertDialogFragment dialog = new AlertDialogFragment();

		dialog.setTargetFragment(this, CHOIX_ORDRE_JEU);
		dialog.setDialogType("CHOIX_ORDRE_JEU");
		dialog.setIconRes(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(getResources().getString(R.string.playingOrderForNextGame));
		dialog.setTeamMode(game.isTeamMode());

		if (game.isTeamMode())
			dialog.setMessage(getResources().getString(R.string.choosePlayingOrderTeam));
		else
			dialog.setMessage(getResources().getString(R.string.choosePlayingOrder));
		dialog.show(getParentFragmentManager(), "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached here, because the fragment framework adds it to the container.
		rootView = inflater.inflate(R.layout.fragment_fin, container, false);

		return rootView;
	}

	/**
	 * Order matters: arrangePlayers runs first so that players cloned into new random teams are
	 * also reset by resetPlayerStats. The current activity is finished after PartieActivity
	 * starts.
	 */
	void startNewGame(int playingOrder) {
		arrangePlayers(playingOrder);

		resetPlayerStats();

		Intent i = new Intent(requireActivity(), PartieActivity.class);

		Bundle bundle = new Bundle();
		// A replayed game starts with setNewGame(true), whereas cancelling returns to the game
		// with false.
		game.setNewGame(true);
		game.setPlayOver(false);

		// clearPhotos also changes the game held by this fragment.
		GroupHelper.clearPhotos(game);
		bundle.putSerializable("PARAMS_PARTIE", game);

		i.putExtra("BUNDLE", bundle);

		startActivity(i);
		requireActivity().finish();
	}

	/**
	 * Photos are square, with a side of one eighth of the screen height. In team mode every player
	 * of team 0 gets an ImageView, even without a photo. In single mode only player 0 does, and
	 * the rounding there has no fallback to the plain bitmap.
	 */
	private void addWinnerPhotos() {
		int photoSize = (int) screenHeightFraction(8f);

		if (game.isTeamMode()) {
			for (Player player : game.getTeams().get(0).getPlayers()) {
				ImageView photo = new ImageView(requireActivity());
				photo.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
				if (player.getPhoto() != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(player.getPhoto(), 0, player.getPhoto().length);
					try {
						photo.setImageBitmap(BitmapUtils.getRoundedBitmap(bitmap));
					} catch (Exception e) {
						Log.i("BUG ROUNDED IMAGE", e.getMessage(), e);
						photo.setImageBitmap(bitmap);
					}
				}
				winnerPhotoLayout.addView(photo);
			}
		} else {
			ImageView photo = new ImageView(requireActivity());
			photo.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
			if (game.getPlayers().get(0).getPhoto() != null) {
				photo.setImageBitmap(BitmapUtils.getRoundedBitmap(BitmapFactory.decodeByteArray(game.getPlayers().get(0).getPhoto(), 0, game.getPlayers().get(0).getPhoto().length)));
			}
			winnerPhotoLayout.addView(photo);
		}
	}

	// Reorders players (or teams) for the next game according to the chosen playing order
	private void arrangePlayers(int playingOrderChoice) {
		// Choice 1 reverses each team's players and leaves single-player order as it is. Choice 2
		// also reverses the team list, or reverses the players in single mode. Choice 0 restores
		// id order, and any other value shuffles.
		switch (playingOrderChoice) {
			case 1 -> {
				if (game.isTeamMode())
					reverseTeamOrder();
			}
			case 2 -> {
				if (game.isTeamMode()) {
					Collections.reverse(game.getTeams());
					reverseTeamOrder();
				} else
					Collections.reverse(game.getPlayers());
			}
			case 0 -> {
				if (game.isTeamMode()) {
					List<com.ck.molkky.model.Team> orderedTeams = new ArrayList<>();

					// Rebuilds the team list in id order 0..getNumberOfTeams()-1. A team whose id
					// falls outside that range is not kept.
					for (int i = 0; i < game.getNumberOfTeams(); i++) {
						for (com.ck.molkky.model.Team team : game.getTeams()) {
							if (i == team.getId()) {
								orderedTeams.add(team);
								break;
							}
						}
					}
					game.setTeams(orderedTeams);
					// After the teams are restored to id order, each team's players are reversed
					// as well.
					reverseTeamOrder();
				} else {
					ArrayList<Player> orderedPlayers = new ArrayList<>();
					// Players follow the id sequence in getPlayOrder(). A player is added
					// once for every entry that matches his id.
					for (Integer playerId : game.getPlayOrder()) {
						for (Player p : game.getPlayers()) {
							if (playerId == p.getId()) {
								orderedPlayers.add(p);
							}
						}
					}
					// The rebuilt list replaces the players, so a player whose id is not in
					// getPlayOrder() drops out.
					game.setPlayers(orderedPlayers);
				}
			}
			default -> {
				if (game.isTeamMode()) {
					// Draws getNumberOfTeams() distinct colour names from the first 10 entries of
					// ColorPalette.COLORS, retrying any index whose colour is already in
					// teamColors.
					for (int j = 0; j < game.getNumberOfTeams(); j++) {
						int i;
						do {
							i = GameUtils.randomInt(10);
						} while (teamColors.contains(ColorPalette.COLORS.get(i)));
						teamColors.add(ColorPalette.COLORS.get(i));
					}

					ArrayList<Player> resultPlayerList = new ArrayList<>();
					for (com.ck.molkky.model.Team team : game.getTeams()) {
						for (Player joueur : team.getPlayers()) {
							// Players are cloned into one flat list, so shuffling it leaves the
							// current teams untouched.
							resultPlayerList.add(joueur.clone());
						}
					}

					Collections.shuffle(resultPlayerList);

					ArrayList<com.ck.molkky.model.Team> resultTeamList = new ArrayList<>();

					int compteurEquipe = 0;
					ArrayList<Player> teamPlayers = new ArrayList<>();

					for (Player player : resultPlayerList) {
						teamPlayers.add(player.clone());
						if (teamPlayers.size() == game.getPlayersPerTeam()) {
							// A team is closed each time getPlayersPerTeam() shuffled players have
							// been collected. Teams are numbered from 0 and coloured by teamColors in
							// the same order, e.g. 6 players with 3 players per team give teams
							// 0 and 1.
							resultTeamList.add(new com.ck.molkky.model.Team(compteurEquipe, (ArrayList<Player>) teamPlayers.clone(), new ArrayList<>(), 0, 0, false, teamColors.get(compteurEquipe)).clone());
							// Leftover players that do not fill a whole team join no team. For
							// example, 7 players with 3 per team give teams 0 and 1, and the
							// seventh shuffled player is left out.
							teamPlayers.clear();
							compteurEquipe = compteurEquipe + 1;
						}
					}
					// The whole team list is replaced by the newly drawn teams.
					game.setTeams((ArrayList<com.ck.molkky.model.Team>) resultTeamList.clone());
				} else
					Collections.shuffle(game.getPlayers());
			}
		}
	}

	/**
	 * With the side pane, the player's stats replace the pane's content and the stats button is
	 * re-enabled so the game stats can be shown again. Otherwise StatsJoueurActivity opens with
	 * the player under "JOUEUR_STATS".
	 */
	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
			// Only positions inside the players list are handled; other clicks are ignored. In team
			// mode the rows are teams, so they open no player.
			if (!game.isTeamMode() && !game.getPlayers().isEmpty() && position >= 0 && position < game.getPlayers().size()) {
				if (statsShown) {
					PlayerStatsFragment statsFragment = PlayerStatsFragment.newInstance(game.getPlayers().get(position));
					FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
					transaction.replace(R.id.layoutFragmentStats, statsFragment);
					transaction.commit();
					statsButton.setEnabled(true);
					statsButton.setAlpha(1);
				} else {
					Intent i = new Intent(requireActivity(), StatsJoueurActivity.class);

					Bundle bundle = new Bundle();
					Player player = game.getPlayers().get(position);
					TeamHelper.clearPhotos(player);
					bundle.putSerializable("JOUEUR_STATS", player);
					i.putExtra("BUNDLE", bundle);

					startActivity(i);
				}
			}
	}

	/**
	 * Callback that fills the screen once the game is available. The listeners below read this
	 * game parameter, while saveStats, addWinnerPhotos and buildShareContent read the field.
	 */
	@Override
	public void onPartieChanged(GameState game) {

		final TextView texteFinal = rootView.findViewById(R.id.texteFinal);
		final Button bAnnuler = rootView.findViewById(R.id.bAnnuler);
		final Button bRejouer = rootView.findViewById(R.id.bReplay);
		final Button bMenu = rootView.findViewById(R.id.bMenu);
		final Button bQuitter = rootView.findViewById(R.id.bQuitter);

		if (game.isTeamMode()) {
			final TextView headerTeam = rootView.findViewById(R.id.header1);
			// In team mode the first header takes a 0.6 weight of the row width.
			headerTeam.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f));

			// The winning team is shown by the id of team 0 in the list.
			texteFinal.setText(String.format(getString(R.string.winningTeam), game.getTeams().get(0).getId()));
			TeamScoreAdapter teamScoreAdapter = new TeamScoreAdapter(requireActivity(), game);
			getListView().setAdapter(teamScoreAdapter);
		} else {
			final TextView teamHeader = rootView.findViewById(R.id.headerEQ);
			teamHeader.setVisibility(View.GONE);

			texteFinal.setText(String.format(getString(R.string.winningPlayer), game.getPlayers().get(0).getName()));
			// Row photos are one fifteenth of the screen height, e.g. 128 px for a height of 1920
			// px.
			int photoSize = (int) screenHeightFraction(15f);
			PlayerScoreAdapter adapter = new PlayerScoreAdapter(requireActivity(), game, photoSize);
			getListView().setAdapter(adapter);
		}

		addWinnerPhotos();

		// With the side pane, the game stats fade into the pane and the button is dimmed to 0.3
		// and disabled while they show. Otherwise StatsPartieActivity opens with the game.
		statsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (statsShown) {
					StatsFragment statsFragment = StatsFragment.newInstance(game);
					FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
					transaction.replace(R.id.layoutFragmentStats, statsFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.commit();
					statsButton.setEnabled(false);
					statsButton.setAlpha(0.3f);
				} else {
					Intent i = new Intent(requireActivity().getApplicationContext(), StatsPartieActivity.class);

					Bundle bundle = new Bundle();
					GroupHelper.clearPhotos(game);
					bundle.putSerializable("PARAMS_PARTIE", game);

					i.putExtra("BUNDLE", bundle);

					startActivity(i);
				}
			}
		});

		// Cancel reopens the same game with newGame false, saves no stats and finishes this
		// activity.
		bAnnuler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(requireActivity(), PartieActivity.class);

				Bundle bundle = new Bundle();
				game.setNewGame(false);
				game.setPlayOver(false);

				GroupHelper.clearPhotos(game);
				bundle.putSerializable("PARAMS_PARTIE", game);

				i.putExtra("BUNDLE", bundle);

				startActivity(i);
				requireActivity().finish();
			}
		});

		// Stats are saved before the dialog, so the finished game's career stats are stored before
		// startNewGame resets them.
		bRejouer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveStats();

				showPlayingOrderDialog();
			}
		});

		// Saves stats, then opens MainActivity and finishes this activity.
		bMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveStats();

				Intent i = new Intent(requireActivity(), MainActivity.class);
				startActivity(i);
				requireActivity().finish();
			}
		});

		// Saves stats and only finishes this activity, without starting another.
		bQuitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				saveStats();

				requireActivity().finish();
			}
		});

		// The share text is built once here from the game field and attached to the share button.
		ShareLinkContent content = buildShareContent();

		ShareButton fbShareButton = rootView.findViewById(R.id.fb_share_button);
		fbShareButton.setShareContent(content);

		// The pane is looked up in the activity, not in rootView, because it sits outside this
		// fragment's layout. statsShown stays false until this point.
		View stats = requireActivity().findViewById(R.id.layoutFragmentStats);
		statsShown = (stats != null && stats.getVisibility() == View.VISIBLE);

		// When the pane is already visible the button starts disabled and dimmed, the same state
		// the stats click leaves it in.
		if (statsShown) {
			statsButton.setEnabled(false);
			statsButton.setAlpha(0.3f);
		}

	}
}
