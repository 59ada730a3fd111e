/*
 * Collects the settings for a new game (target score, pallier, allowed misses, sets, team split,
 * variants and penalty type), checks them in a fixed order, and passes them as a serialized
 * GameState to the SaisieJoueurs activity. On a fresh launch, meaning no saved state, it first
 * converts the legacy player files into the newer player model through ScoreRepository. It then
 * shows update, thanks and rating dialogs, each driven by values kept in the default
 * SharedPreferences. The team section is built at runtime: checking the team box adds a
 * player-count field, and that field's text watcher rebuilds a team-count spinner offering only
 * splits with at most four players per team. The flags setsShown and teamSpinnerShown, together
 * with savedPlayerCount and savedTeamIndex, carry the set and team controls across recreation
 * through onSaveInstanceState and onCreate.
 */
package com.ck.molkky.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.ck.molkky.AlertDialogFragment;
import com.ck.molkky.Player;
import com.ck.molkky.PlayerStats;
import com.ck.molkky.R;
import com.ck.molkky.Regles;
import com.ck.molkky.UserPhoto;
import com.ck.molkky.callback.GameListener;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.model.GameState;
import com.ck.molkky.util.ObjectFileStore;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own listener for all four checkboxes, telling them apart by object identity in
 * onCheckedChanged. It also implements GameListener, whose onPlayerVersionUpgraded completes the
 * legacy-player migration.
 */
public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, GameListener {

	CheckBox	setCheckBox;
	CheckBox	teamCheckBox;
	CheckBox	zapCheckBox;
	CheckBox	eliminationCheckBox;

	EditText	playerCountEdit;
	EditText	pointsToWinEdit;
	EditText	pallierEdit;
	EditText	missEdit;
	EditText	setsEditText;

	/**
	 * Legacy players read from Joueurs.ser during migration. Entries are either old Player objects
	 * or plain String names, which is why the element type is Object. buildVictims and
	 * buildTormentors read this field, so it must be loaded before convertStats runs.
	 */
	List<Object>		players;
	/**
	 * Legacy photos from Photos.ser, matched to players by a photo id equal to the old player's
	 * score field. It becomes an empty list when the file is absent, so the matching loops run
	 * without photos.
	 */
	ArrayList<UserPhoto>	photos;

	Button setInfoButton;
	Button teamInfoButton;
	Button zapInfoButton;
	Button eliminationInfoButton;
	Button okButton;
	Button statsButton;
	Button rulesButton;

	Spinner setTypeSpinner;
	Spinner teamCountSpinner;
	Spinner penaltySpinner;

	LinearLayout spinnerLayout;
	LinearLayout playerCountLayout;
	LinearLayout teamCountLayout;

	/**
	 * Last target and pallier texts read from preferences by loadScorePreferences and copied into
	 * the two edit fields.
	 */
	String pointsToWinText = "";
	String pallierText = "";

	/**
	 * True only while the team-count spinner sits in teamCountLayout. showTeamSpinner sets it and
	 * clearTeamSpinner resets it. The OK handler refuses team play while it is false, and
	 * onSaveInstanceState uses it to know that playerCountEdit holds a number.
	 */
	boolean teamSpinnerShown = false;
	/**
	 * Mirrors whether the set controls are visible. It also stops onCheckedChanged from popping
	 * the set-type dropdown open when the box reports checked while the controls are already
	 * shown, as after recreation.
	 */
	boolean setsShown = false;

	Context activityContext;

	/**
	 * Team inputs recovered from saved state. showPlayerCountInput writes savedPlayerCount back
	 * into the new field and showTeamSpinner reselects savedTeamIndex, both only when
	 * teamSpinnerShown is already true.
	 */
	int savedPlayerCount = 0;
	int savedTeamIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		activityContext = this;

		pointsToWinEdit = findViewById(R.id.nbrPointsGagne);
		pallierEdit = findViewById(R.id.nbrPointsPallier);
		missEdit = findViewById(R.id.nbrDroitErreur);

		setCheckBox = findViewById(R.id.checkBoxSet);
		setCheckBox.setOnCheckedChangeListener(this);
		setsEditText = findViewById(R.id.nbrSets);

		spinnerLayout = findViewById(R.id.layoutSpinner);

		teamCheckBox = findViewById(R.id.checkBoxEquipe);
		teamCheckBox.setOnCheckedChangeListener(this);
		playerCountLayout = findViewById(R.id.layoutNbrJoueurs);
		teamCountLayout = findViewById(R.id.layoutNbrEquipe);

		zapCheckBox = findViewById(R.id.checkBoxZap);
		zapCheckBox.setOnCheckedChangeListener(this);

		eliminationCheckBox = findViewById(R.id.checkBoxElimination);
		eliminationCheckBox.setOnCheckedChangeListener(this);

		setInfoButton = findViewById(R.id.infoSet);
		teamInfoButton = findViewById(R.id.infoEquipe);
		zapInfoButton = findViewById(R.id.infoZap);
		eliminationInfoButton = findViewById(R.id.infoElimination);
		okButton = findViewById(R.id.bOk);

		statsButton = findViewById(R.id.statistiques);
		rulesButton = findViewById(R.id.regles);

		penaltySpinner = findViewById(R.id.spinner_typePenalite);

		// Saved state means the activity is being recreated, so the one-time launch work in the
		// else branch is skipped and only the display flags are read back.
		if (savedInstanceState != null) {
			setsShown = savedInstanceState.getBoolean("SPINNER_SET_MONTRE");
			teamSpinnerShown = savedInstanceState.getBoolean("SPINNER_EQUIPE_MONTRE");

			// onSaveInstanceState writes the team values only when the spinner was shown, so they
			// are read under the same condition.
			if (teamSpinnerShown) {
				savedPlayerCount = savedInstanceState.getInt("NBR_JOUEURS_SAISIS");
				savedTeamIndex = savedInstanceState.getInt("INDEX_NBR_EQUIPES_CHOISI");
			}
		} else {
			// Migration & display messages
			migratePlayers();
			// These run after migration. Each dialog decides from its own preference key whether
			// to appear on this launch.
			showUpdateNoticeIfNeeded();
			showThanksDialogIfNeeded();
			showRatingPromptIfNeeded();
		}

		// Fills the target and pallier fields from preferences. onResume repeats this, so values
		// typed here are replaced by the stored ones whenever the activity resumes.
		loadScorePreferences();

		// Order matters: the OK handler reads position 1 as penaltyResetScore, so the reset-score
		// entry must stay second and elimination first.
		ArrayList<String> penaltyOptions = new ArrayList<>();
		penaltyOptions.add(getString(R.string.penaltyElimination));
		penaltyOptions.add(getString(R.string.penaltyResetScore));

		ArrayAdapter<String> penaltyAdapter = new ArrayAdapter<>(this,
				R.layout.mon_spinner, R.id.spinElement, penaltyOptions);

		penaltySpinner.setBackgroundColor(Color.TRANSPARENT);
		penaltySpinner.setAdapter(penaltyAdapter);

		// The selected position is stored as setType in GameState, so the order of these three
		// entries fixes the values 0, 1 and 2.
		ArrayList<String> setTypeOptions = new ArrayList<>();
		setTypeOptions.add(getString(R.string.sets));
		setTypeOptions.add(getString(R.string.winningSets));
		setTypeOptions.add(getString(R.string.finnishMode));

		// Déclaration du Spinner du type de set
		ArrayAdapter<String> setTypeAdapter = new ArrayAdapter<>(this,
				R.layout.mon_spinner, R.id.spinElement, setTypeOptions);

		// Built in code rather than in the layout and appended to spinnerLayout below. Width 0
		// with weight 1f lets it take the row's remaining space.
		setTypeSpinner = new Spinner(getApplicationContext());
		setTypeSpinner.setBackgroundColor(Color.TRANSPARENT);
		setTypeSpinner.setMinimumWidth(150);
		setTypeSpinner.setAdapter(setTypeAdapter);
		setTypeSpinner.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		// Sets visibility from the flag. After recreation it also restores the set count text and
		// the set-type position saved by onSaveInstanceState.
		if(setsShown) {
			setsEditText.setVisibility(View.VISIBLE);
			setTypeSpinner.setVisibility(View.VISIBLE);

			if(savedInstanceState != null) {
				setsEditText.setText(savedInstanceState.getString("SPINNER_NBR_SETS"));
				setTypeSpinner.setSelection(savedInstanceState.getInt("SPINNER_TYPE_SET_CHOISI"));
			}
		} else {
			setsEditText.setVisibility(View.GONE);
			setTypeSpinner.setVisibility(View.GONE);
		}

		spinnerLayout.addView(setTypeSpinner);


		// Each info button opens an INFO dialog with its feature's title and explanation text.
		setInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = getString(R.string.sets);
				String textePopUp = getString(R.string.infoSets);

				showInfoDialog(title, textePopUp, android.R.drawable.ic_dialog_info);
			}
		});

		teamInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = getString(R.string.gameInTeam);
				String textePopUp = getString(R.string.infoJeuEquipe);

				showInfoDialog(title, textePopUp, android.R.drawable.ic_dialog_info);
			}
		});

		zapInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = getString(R.string.varianteZap);
				String textePopUp = getString(R.string.infoJeuZap);

				showInfoDialog(title, textePopUp, android.R.drawable.ic_dialog_info);
			}
		});

		eliminationInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = getString(R.string.varianteAbsoluteElimination);
				String textePopUp = getString(R.string.infoEliminationAbsolue);

				showInfoDialog(title, textePopUp, android.R.drawable.ic_dialog_info);
			}
		});

		// The checks form one else-if chain, so only the first failing rule is shown in the toast.
		// Every check that parses a field comes after the emptiness check for that field, which
		// keeps Integer.parseInt from receiving empty text.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean valeurCorrect = true;
				String message = "";

				if (pointsToWinEdit.getText().toString().length() == 0) {
					message = getString(R.string.nbrPointToReachUnknown);
					valeurCorrect = false;
				} else if (setCheckBox.isChecked() && setsEditText.getText().toString().length() == 0) {
					message = getString(R.string.nbrSetUnknown);
					valeurCorrect = false;
				} else if (setCheckBox.isChecked() &&
						setsEditText.getText().toString().length()>0 &&
						Integer.parseInt(setsEditText.getText().toString())<2 ) {
					// Set play needs at least two sets: 1 is refused and 2 passes.
					message = getString(R.string.cannotPlayWithThisSetNumber);
					valeurCorrect = false;
				} else if (teamCheckBox.isChecked() && playerCountEdit.getText().toString().length() == 0) {
					message = getString(R.string.nbrPlayerUnknown);
					valeurCorrect = false;
				} else if (pallierEdit.getText().toString().length() == 0) {
					message = getString(R.string.nbrPallierPointUnknown);
					valeurCorrect = false;
				} else if ((pointsToWinEdit.getText().toString().length() > 0) &&
						(pallierEdit.getText().toString().length() > 0) &&
						(Integer.parseInt(pointsToWinEdit.getText().toString()) <= Integer.parseInt(pallierEdit.getText().toString()))) {
					// The pallier must be strictly below the target: target 50 with pallier 25
					// passes, while target 25 with pallier 25 is refused.
					message = getString(R.string.pallierScoreCannotBeHigherToScoreToReach);
					valeurCorrect = false;
				} else if (teamCheckBox.isChecked() && !teamSpinnerShown) {
					// Team play also needs the team-count spinner to exist, which showTeamSpinner
					// builds only for a usable player count. With 7 players the box stays checked
					// but the spinner is absent, so this rule fires.
					message = getString(R.string.cannotPlayInTeamWithThisPlayerNumber);
					valeurCorrect = false;
				} else if (pointsToWinEdit.getText().length() > 0 && Integer.parseInt(pointsToWinEdit.getText().toString()) > 200) {
					// Upper bounds: the target may be at most 200 and the pallier at most 100.
					message = getString(R.string.pointToReachIsLimitedto200);
					valeurCorrect = false;
				} else if (pallierEdit.getText().length() > 0 && Integer.parseInt(pallierEdit.getText().toString()) > 100) {
					message = getString(R.string.pallierPointIsLimitedto100);
					valeurCorrect = false;
				} else if (missEdit.getText().toString().length() == 0) {
					message = getString(R.string.nbrMissUnknown);
					valeurCorrect = false;
				} else if (missEdit.getText().toString().length() > 0 && Integer.parseInt(missEdit.getText().toString()) < 1) {
					// At least one allowed miss is required.
					message = getString(R.string.cannotPlayWithThisNbrMiss);
					valeurCorrect = false;
				} else if (teamCheckBox.isChecked() && teamSpinnerShown && ((Integer.parseInt(playerCountEdit.getText().toString()) / Integer.parseInt(teamCountSpinner.getSelectedItem().toString())) > 4)) {
					// Un event pour ne pas dépasser le nombre de joueur défini
					message = getString(R.string.teamNumberPlayerIsLimitedTo4);
					// For 12 players and 2 teams, 12 / 2 = 6 is above 4 and is refused.
					// showTeamSpinner already filters such counts out of the list, so this
					// re-checks the value actually selected.
					valeurCorrect = false;
				}

				if (!valeurCorrect) {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				} else {
					// Every field below is parsed only after the chain above accepted it, so no
					// parse sees empty input.
					GameState params = new GameState();
					params.setNewGame(true);

					// nbr de points à atteindre
					params.setTargetScore(Integer.parseInt(pointsToWinEdit.getText().toString()));
					// score à partir duquel un élimine un autre joueur
					params.setPallier(Integer.parseInt(pallierEdit.getText().toString()));
					// nbr de coup raté maxi
					params.setMissLimit(Integer.parseInt(missEdit.getText().toString()));
					//nbrSets
					params.setPlayedInSets(setCheckBox.isChecked());
					// The set count, the set type and starting set 1 are written only when sets
					// are on; otherwise those GameState fields keep their defaults.
					if(setCheckBox.isChecked()){
						params.setNumberOfSets(Integer.parseInt(setsEditText.getText().toString()));
						params.setSetType(setTypeSpinner.getSelectedItemPosition());//valeur choisie dans le spin
						params.setCurrentSet(1);
					}
					// mode Zap
					params.setZapVariant(zapCheckBox.isChecked());
					// Elimination absolue
					params.setAbsoluteElimination(eliminationCheckBox.isChecked());
					// type d'élimination
					params.setPenaltyResetScore(penaltySpinner.getSelectedItemPosition() == 1);

					if (teamCheckBox.isChecked()) {
						// Cette case sert à se fixer la mode de jeu avec les equipes à true
						params.setTeamMode(true);

						// On récupère le nombre de joueur entré.
						int nbJoueurs = Integer.parseInt(playerCountEdit.getText().toString());
						params.setNumberOfPlayers(nbJoueurs);

						// On récupère le nombre d'equipe choisi.
						int nbEquipes = Integer.parseInt(teamCountSpinner.getSelectedItem().toString());
						params.setNumberOfTeams(nbEquipes);

						// Integer division that comes out exact, because the spinner only lists
						// divisors of the player count: 12 players in 3 teams gives 4 each.
						params.setPlayersPerTeam(params.getNumberOfPlayers() / params.getNumberOfTeams());
					}

					// The GameState goes into an inner Bundle under PARAMS_PARTIE, and that Bundle
					// goes into the Intent under BUNDLE, so the receiving activity must unwrap
					// both keys.
					Intent inte = new Intent(getApplicationContext(), SaisieJoueurs.class);
					Bundle extras = new Bundle();
					extras.putSerializable("PARAMS_PARTIE", params);
					inte.putExtra("BUNDLE", extras);
					startActivity(inte);
				}
			}
		});

		// Opens the statistics screen.
		statsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent inte = new Intent(getApplicationContext(), StatsActivity.class);
				startActivity(inte);
			}
		});

		// Opens the rules screen.
		rulesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent inte = new Intent(getApplicationContext(), Regles.class);
				startActivity(inte);
			}
		});
	}

	/**
	 * Runs only on a fresh launch. When VERSION_JOUEURS is not V3 (a missing value counts as V2),
	 * it loads the legacy player and photo files, converts each entry to the newer Player model
	 * and saves the whole list in one repository call. The V3 marker is not written here;
	 * onPlayerVersionUpgraded sets it and deletes the legacy files.
	 */
	private void migratePlayers() {
		/* Ajout d'un message pendant le chargement des préférences et verification de la version des joueurs */
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		Toast.makeText(getApplicationContext(), getString(R.string.checkingPlayerVersionInProgress), Toast.LENGTH_SHORT).show();

		String playerVersion = settings.getString("VERSION_JOUEURS", "V2");

		if (!playerVersion.equals("V3")) {
			Toast.makeText(getApplicationContext(), getString(R.string.playerWrongVersionModificationInProgress), Toast.LENGTH_SHORT).show();

			// Generation de la nouvelle liste de joueurs avec les parties
			players = (ArrayList) ObjectFileStore.loadObject(getApplicationContext(), "Joueurs.ser");
			photos = (ArrayList) ObjectFileStore.loadObject(getApplicationContext(), "Photos.ser");
			// Sans Photos.ser, les joueurs v1 sont migrés sans photo
			if (photos == null) photos = new ArrayList<>();

			// One converted player is appended for each legacy entry, in the same order as in
			// Joueurs.ser.
			List<com.ck.molkky.model2.Player> joueursV3 = new ArrayList<>();

			if (players != null && !players.isEmpty()) {

				// Creation d'un compteur permettant de numéroter les joueurs sans num
				AtomicInteger compteur = new AtomicInteger(0);

				// Each v2 String gets the next counter value as its id, so the first name gets 0,
				// the second 1, and so on. v1 entries keep their own ids and do not advance the
				// counter.
				for (Object joueurCourant : players) {

					com.ck.molkky.model2.Player joueurV3 = null;
					byte[] newPhotoJoueur = null;

					// A v1 player's score field carries its id. The photo whose id equals it is
					// attached, the first match wins, and the photo stays null when nothing
					// matches.
					if (joueurCourant instanceof Player joueurV1) { // on est en v1

						// Récupération de la photo
						for (UserPhoto photoUtilisateur : photos) {
							if (photoUtilisateur.getPhotoId() == joueurV1.getScore()) {
								newPhotoJoueur = photoUtilisateur.getPhotoData();
								break;
							}
						}

						joueurV3 = convertPlayer(joueurV1, newPhotoJoueur);
					} else if (joueurCourant instanceof String nouveauJoueurStr) { // on est en v2
						joueurV3 = createDefaultPlayer(nouveauJoueurStr, compteur.getAndIncrement());

					} else {
						Log.e("VERSION JOUEUR INCONNUE", "La version du joueur n'est ni v1 ni v2");
					}

					joueursV3.add(joueurV3);
				}

				// The repository is called only when at least one entry was converted.
				if (!joueursV3.isEmpty()) {
					// Sauvegarder les joueurs d'un coup
					ScoreRepository.getInstance(this).saveAllPlayers(this, joueursV3);
				}
			}
		}

		// Shown on every fresh launch, whether or not a conversion ran.
		Toast.makeText(getApplicationContext(), getString(R.string.playerGoodVersion), Toast.LENGTH_SHORT).show();
	}

	// =====================
	// Fonctions qui convertissent les joueurs v1 et v2 en v3.
	// =====================

	private com.ck.molkky.model2.Player convertPlayer(Player joueurCourant,
													   byte[] newPhotoUtilisateur) {

		// Note: Le score est utilisé pour le stocker l'id de l'utilisateur pour le lien avec la partie
		return new com.ck.molkky.model2.Player(
				joueurCourant.getScore(), joueurCourant.getName(),
				newPhotoUtilisateur, convertStats(joueurCourant.getStats())
		);
	}

	/**
	 * Builds a v3 player for a name-only v2 entry. The default no-photo drawable is encoded as PNG
	 * bytes and the creation date is today as dd-MM-yyyy in the default locale. All counters and
	 * both 13-slot distributions are zero, and the victim and tormentor lists start empty.
	 */
	private com.ck.molkky.model2.Player createDefaultPlayer(String nomJoueurStr,
															int compteur) {
		// Récupération de la photo par défaut
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.user_no_photo);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so compress ignores the quality value 100.
		icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		String currentDateTime = sdf.format(new Date());

		// Valeurs par défaut
		com.ck.molkky.model2.PlayerStats hitDistribution = new com.ck.molkky.model2.PlayerStats(0, 0, 0, 0, 0,0, 0, 0, 0, 0,0,0,0);
		com.ck.molkky.model2.TeamStats pinsKnockedDistribution = new com.ck.molkky.model2.TeamStats(0, 0, 0, 0, 0,0, 0, 0, 0, 0,0,0,0);

		// Argument order matches convertStats: creation date, games played, solo games, team
		// games, games won, solo won, team won, eliminations, the two distributions, zaps done,
		// zaps received, victims, tormentors.
		com.ck.molkky.model2.Team stats = new com.ck.molkky.model2.Team(currentDateTime, 0, 0, 0, 0, 0,0, 0, hitDistribution, pinsKnockedDistribution, 0,0, new ArrayList<>(),new ArrayList<>());

		return new com.ck.molkky.model2.Player(compteur, nomJoueurStr, byteArray, stats);
	}

    /**
     * Rebuilds legacy stats as a v3 Team object. The victim and tormentor lists are resolved
     * against the shared players and photos fields, so this must only run after migratePlayers has
     * loaded both.
     */
    private com.ck.molkky.model2.Team convertStats(PlayerStats oldStats) {
        // 1. Les deux statistiques conservées
        com.ck.molkky.model2.PlayerStats hitDistribution = this.buildHitDistribution(oldStats.getHitDistribution());
        com.ck.molkky.model2.TeamStats pinsKnockedDistribution = this.buildPinsKnockedDistribution(oldStats.getPinsKnockedDistribution());

        // 2. Les listes d'entités liées
        List<com.ck.molkky.model2.Placing> victims = this.buildVictims(oldStats.getVictims());
        List<com.ck.molkky.model2.Standing> tormentors = this.buildTormentors(oldStats.getTormentors());

        // 3. Assemblage final de la stat de jeu
        return new com.ck.molkky.model2.Team(
				oldStats.getCreationDate(), oldStats.getGamesPlayed(), oldStats.getSoloGamesPlayed(),
				oldStats.getTeamGamesPlayed(), oldStats.getGamesWon(), oldStats.getSoloGamesWon(),
				oldStats.getTeamGamesWon(), oldStats.getEliminations(), hitDistribution, pinsKnockedDistribution,
				oldStats.getZapsDone(), oldStats.getZapsReceived(), victims, tormentors
        );
    }

    /**
     * Copies the first 13 counts of the legacy array into PlayerStats by position. A non-null
     * array must have at least 13 entries, or the indexing throws ArrayIndexOutOfBoundsException;
     * a null array yields all zeros.
     */
    private com.ck.molkky.model2.PlayerStats buildHitDistribution(int[] hitDistribution) {
        if (hitDistribution != null) {
            return new com.ck.molkky.model2.PlayerStats(
                    hitDistribution[0], hitDistribution[1], hitDistribution[2], hitDistribution[3], hitDistribution[4],
                    hitDistribution[5], hitDistribution[6], hitDistribution[7], hitDistribution[8], hitDistribution[9],
                    hitDistribution[10], hitDistribution[11], hitDistribution[12]
            );
        }
        return new com.ck.molkky.model2.PlayerStats(0, 0, 0, 0, 0,0, 0, 0, 0, 0,0,0,0);
    }

    /**
     * Same layout as buildHitDistribution: at least 13 entries, or all zeros for null.
     */
    private com.ck.molkky.model2.TeamStats buildPinsKnockedDistribution(int[] pinDistribution) {
        if (pinDistribution != null) {
            return new com.ck.molkky.model2.TeamStats(
                    pinDistribution[0], pinDistribution[1], pinDistribution[2], pinDistribution[3], pinDistribution[4],
                    pinDistribution[5], pinDistribution[6], pinDistribution[7], pinDistribution[8], pinDistribution[9],
                    pinDistribution[10], pinDistribution[11], pinDistribution[12]
            );
        }
        return new com.ck.molkky.model2.TeamStats(0, 0, 0, 0, 0,0, 0, 0, 0, 0,0,0,0);
    }

    /**
     * Turns a name-to-count map into Standing entries. Each name is compared case-insensitively
     * with the v1 players in the shared list, and the first match supplies the id (its score) and
     * the display name. Names with no v1 match, including names that exist only as v2 strings, are
     * dropped. Photos are attached in a second pass by id.
     */
    private List<com.ck.molkky.model2.Standing> buildTormentors(Map<String, Integer> tormentorsMap) {
        List<com.ck.molkky.model2.Standing> entries = new ArrayList<>();
        // An empty map returns an empty list at once, without scanning players.
        if (tormentorsMap.isEmpty()) return entries;

        for (Map.Entry<String, Integer> entry : tormentorsMap.entrySet()) {
            String name = entry.getKey();
            int times = entry.getValue();

            // Recherche du joueur correspondant par son nom
            for (Object player : players) {
                // Only v1 Player entries can match; String entries are passed over.
                if (player instanceof Player v1player) {
                    if (name.equalsIgnoreCase(v1player.getName())) {
                        entries.add(new com.ck.molkky.model2.Standing(
                                times, v1player.getScore(), // Utilisation du score comme ID
                                v1player.getName(), null
                        ));
                        break;
                    }
                }
            }
        }

        // Répartition des photos par rapport à la liste de joueurs moderne
        for (com.ck.molkky.model2.Standing v3player : entries) {
            // Photo ids share the id space of the old score field, so this is the same lookup as
            // in migratePlayers. An entry with no matching photo keeps the null given to its
            // constructor.
            for (UserPhoto up : photos) {
                if (v3player.getTormentorId() == up.getPhotoId()) {
                    v3player.setPhoto(up.getPhotoData());
                    break;
                }
            }
        }
        return entries;
    }

    /**
     * Same name matching as buildTormentors, with the map value kept as the count.
     */
    private List<com.ck.molkky.model2.Placing> buildVictims(Map<String, Integer> victimsMap) {
        List<com.ck.molkky.model2.Placing> entries = new ArrayList<>();
        if (victimsMap.isEmpty()) return entries;

        for (Map.Entry<String, Integer> entry : victimsMap.entrySet()) {
            String name = entry.getKey();
            int times = entry.getValue();

            // Recherche du joueur correspondant par son nom
            for (Object player : players) {
                if (player instanceof Player v1player) {
                    // Case is ignored, so a key differing from a v1 name only in capitals still
                    // matches. For example, count 3 for a player whose score is 7 gives Placing(3,
                    // 7, that name, null).
                    if (name.equalsIgnoreCase(v1player.getName())) {
                        entries.add(new com.ck.molkky.model2.Placing(
                                times, v1player.getScore(), v1player.getName(), null));
                        break;
                    }
                }
            }
        }

        // Répartition des photos par rapport à la liste de joueurs moderne
        for (com.ck.molkky.model2.Placing v3player : entries) {
            for (UserPhoto up : photos) {
                if (v3player.getVictimId() == up.getPhotoId()) {
                    v3player.setPhoto(up.getPhotoData());
                    break;
                }
            }
        }
        return entries;
    }

	/**
	 * The counter in NBR_LANCEMENT_PAIEMENT_PREF alternates between 0 and 1 across fresh launches.
	 * A launch that reads 0 stores 1; the next reads 1, shows the payment dialog and stores 0. The
	 * dialog therefore appears on every second fresh launch.
	 */
	private void showThanksDialogIfNeeded() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		int nbrLancement = settings.getInt("NBR_LANCEMENT_PAIEMENT_PREF", 0);

		// Le dialogue peut etre affiché à count = 1, puis le compteur repart à 0
		if (nbrLancement == 1) {
			showPaymentDialog(
					getString(R.string.thanksMeTitle),
					getString(R.string.thanksMe),
					R.drawable.ic_launcher
			);
			nbrLancement = 0;
		} else {
			nbrLancement++;
		}

		editor.putInt("NBR_LANCEMENT_PAIEMENT_PREF", nbrLancement);
		editor.apply();
	}

	/**
	 * The three dialog helpers differ only in the type string handed to AlertDialogFragment: INFO,
	 * PAIEMENT or VOTE.
	 */
	private void showInfoDialog(String title, String message, int iconRes) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setDialogType("INFO");
		dialog.setIconRes(iconRes);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show(getSupportFragmentManager(), "");
	}

	private void showPaymentDialog(String title, String message, int iconRes) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setDialogType("PAIEMENT");
		dialog.setIconRes(iconRes);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show(getSupportFragmentManager(), "");
	}

	private void showVoteDialog(String title, String message, int iconRes) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setDialogType("VOTE");
		dialog.setIconRes(iconRes);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * Shows the update notice once per versionName, storing the shown version in
	 * VERSION_UPDATE_AFFICHEE. The notice reappears only when the current version text differs
	 * from the stored one.
	 */
	private void showUpdateNoticeIfNeeded() {
		String version;
		try {
			android.content.pm.PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
			// If the package lookup fails, the localized unknown text is used as the version and
			// stored like any other, so the notice is not repeated until a readable version
			// differs from it.
			version = getString(R.string.infoUnknown);
			Log.e("RECUP VERSION APPLI", e.getMessage(), e);
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		String versionInfoAffichee = settings.getString("VERSION_UPDATE_AFFICHEE", "");

		boolean newVersion = !version.equals(versionInfoAffichee);

		if (newVersion) {

			String titre = getString(R.string.info) +
					" " + getString(R.string.app_name) +
					" " + version;

			String message = getString(R.string.infoUpdate);

			showInfoDialog(titre, message, R.drawable.ic_launcher);

			settings.edit().putString("VERSION_UPDATE_AFFICHEE", version).apply();
		}
	}

	// =====================
	// Check si un nombre est premier
	// Renvoi false ou true
	// =====================

	private boolean isPrime(int n) {

		// Trial division from 2 up to n/2; values below 2 count as not prime. For example, 2 and 3
		// skip the loop and return true, 4 fails at i = 2, and 9 fails at i = 3.
		if (n >= 2) {
			int i = 2;
			while (i <= n / 2) {
				if ((n != i) && (n % i == 0)) {
					return false;
				}
				i++;
			}
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Reads SCORE_A_ATTEINDRE_PREF and PALLIER_PREF as strings, falling back to the integer
	 * resources, and overwrites both edit fields with them.
	 */
	private void loadScorePreferences() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// On recupere les réglages.
		pointsToWinText = settings.getString(
				"SCORE_A_ATTEINDRE_PREF",
				Integer.toString(getResources().getInteger(R.integer.point_gagne_base))
		);

		pallierText = settings.getString(
				"PALLIER_PREF",
				Integer.toString(getResources().getInteger(R.integer.point_pallier_base))
		);

		pointsToWinEdit.setText(pointsToWinText);
		pallierEdit.setText(pallierText);
	}

	/**
	 * Returns early once NE_PAS_AFFICHER_DIALOG_VOTE has been set by disableVoteDialog. Otherwise
	 * NBR_LANCEMENT_PREF cycles 0, 1, 2: the launch that reads 2 shows the rating dialog and
	 * stores 0, so it appears on every third fresh launch.
	 */
	private void showRatingPromptIfNeeded() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		boolean dialogVoteDesactive = settings.getBoolean("NE_PAS_AFFICHER_DIALOG_VOTE", false);

		if (dialogVoteDesactive) {
			return;
		}

		int nbrLancement = settings.getInt("NBR_LANCEMENT_PREF", 0);

		// Le dialogue peut etre affiché à count = 2, puis le compteur repart à 0
		if (nbrLancement == 2) {

			String texteMessage =
					getString(R.string.rate) +
							" " + getString(R.string.app_name) +
							"?";

			// String.format places the app name into the localized template.
			String texteMessage2 =
					String.format(
							getString(R.string.IfYouAppreciateAppRateIt),
							getString(R.string.app_name));

			showVoteDialog(
					texteMessage,
					texteMessage2,
					R.drawable.ic_launcher
			);
			nbrLancement = 0;
		} else {
			nbrLancement++;
		}

		editor.putInt("NBR_LANCEMENT_PREF", nbrLancement);
		editor.apply();
	}

	/**
	 * Removes the team-count label and spinner and clears teamSpinnerShown. The OK handler then
	 * refuses team play until a usable player count rebuilds the spinner.
	 */
	public void clearTeamSpinner() {
		teamCountLayout.removeAllViews();
		teamSpinnerShown = false;
	}

	/**
	 * Used when team play is unchecked: it drops the player-count field as well. playerCountEdit
	 * keeps pointing at the removed view until showPlayerCountInput creates a new one.
	 */
	public void clearPlayerSection() {
		playerCountLayout.removeAllViews();
		clearTeamSpinner();
	}

	/**
	 * Rebuilds the team-count choice from playerCountEdit, which must hold digits; the watcher
	 * calls this only for non-empty text in a number-only field. The offered counts are the
	 * divisors of the player count, excluding 1 and the count itself, that give at most 10 teams
	 * and at most 4 players per team.
	 */
	public void showTeamSpinner() {
		int nbrJoueursSaisis = Integer.parseInt(playerCountEdit.getText().toString());
		boolean showSpinnerOK = false;

		// Primes, 0 and 1 cannot be split into several equal teams of several players, so no
		// spinner is built. For 7 the method falls through to clearTeamSpinner.
		if (!isPrime(nbrJoueursSaisis) && (nbrJoueursSaisis > 1)) {
			showSpinnerOK = true;
		} else {
			showSpinnerOK = false;
		}

		if (showSpinnerOK) {
			// Choix du nombre d'équipes
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(100, 0, 10, 0);

			TextView textViewNbrEquipe = new TextView(getApplicationContext());
			textViewNbrEquipe.setTextAppearance(R.style.TextNormalMediumW);
			textViewNbrEquipe.setText(getString(R.string.howManyTeam));
			textViewNbrEquipe.setLayoutParams(param);

			// Déclaration du Spinner
			teamCountSpinner = new Spinner(getApplicationContext());
			teamCountSpinner.setBackgroundColor(Color.TRANSPARENT);
			teamCountSpinner.setMinimumWidth(150);

			// On ajoute à la liste le nbr d'equipe disponible en fonction du nombre
			// de joueurs entré.
			ArrayList<Integer> teamCounts = new ArrayList<>();

			// Adds n / d for each divisor d in ascending order, so the list holds all divisors in
			// descending order. For 12 it is 12, 6, 4, 3, 2, 1.
			int divisor;
			for (divisor = 1; divisor <= nbrJoueursSaisis; divisor++) {

				int reste = nbrJoueursSaisis % divisor;

				if (reste == 0) {
					teamCounts.add(nbrJoueursSaisis / divisor);
				}
			}

			// Dropping the first and last items removes the single team of everybody and the
			// one-player-per-team split, so 12 leaves 6, 4, 3, 2. Any non-prime n above 1 has at
			// least three divisors, so after the earlier check the else branch is taken.
			if (teamCounts.size() <= 1) {
				teamCounts.clear();
				clearTeamSpinner();
			} else {
				// On supprime le premier item
				teamCounts.remove(0);
				// On supprime le dernier item
				teamCounts.remove(teamCounts.size() - 1);
			}

			// Iterator.remove allows deletion during the scan. For 12 players, 2 teams is removed
			// because 12 / 2 = 6 exceeds 4, leaving 6, 4, 3. For 4 players the single option 2
			// survives.
			Iterator<Integer> iterator = teamCounts.iterator(); // Un itérateur
			while (iterator.hasNext()) {

				int nbrEquipes = iterator.next();

				// On supprime les equipes qui ont trop de joueurs
				if (nbrEquipes > 10 || ((nbrJoueursSaisis / nbrEquipes) > 4)) {
					iterator.remove();
				}

			}

			if (!teamCounts.isEmpty()) {
				ArrayAdapter<Integer> teamCountAdapter = new ArrayAdapter<>(
						this, R.layout.mon_spinner, R.id.spinElement,
						teamCounts);
				teamCountSpinner.setAdapter(teamCountAdapter);

				// Clears the previous label and spinner so that repeated keystrokes do not stack
				// duplicate views.
				if (teamCountLayout.getChildCount() > 0) {
					teamCountLayout.removeAllViews();
				}

				teamCountLayout.addView(textViewNbrEquipe);
				teamCountLayout.addView(teamCountSpinner);

				// On the first build the dropdown opens by itself. When the spinner was already
				// shown, as after recreation or on a later keystroke, savedTeamIndex is applied
				// instead; it is 0 unless it was restored.
				if (!teamSpinnerShown) {
					teamCountSpinner.performClick();
				}
				if (teamSpinnerShown) {
					teamCountSpinner.setSelection(savedTeamIndex);
				}

				teamSpinnerShown = true;
				return;
			}
		}

		// Reached when the count is unusable or every option was filtered out. For example, 25
		// players give only 5 teams of 5, which is removed for exceeding 4 players per team.
		clearTeamSpinner();
	}

	/**
	 * Adds a label and a two-digit numeric field (0 to 99) to playerCountLayout. Each change to
	 * the field rebuilds or clears the team spinner.
	 */
	public void showPlayerCountInput() {

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		param.setMargins(100, 0, 0, 0);
		// Saisie du nombre de joueurs
		TextView textViewNbrJoueurs = new TextView(getApplicationContext());
		textViewNbrJoueurs.setTextAppearance(R.style.TextNormalMediumW);
		textViewNbrJoueurs.setText(R.string.nb_joueurs);
		textViewNbrJoueurs.setLayoutParams(param);
		playerCountLayout.addView(textViewNbrJoueurs);

		playerCountEdit = new EditText(getApplicationContext());
		playerCountEdit.setEms(10);
		playerCountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
		playerCountEdit.setTextAppearance(R.style.TextBoldMediumMainColor);
		playerCountEdit.setBackgroundColor(Color.TRANSPARENT);
		playerCountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		playerCountEdit.requestFocus();

		// Un event pour tester quand un chiffre est inseré
		playerCountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable str) {
				// On vérifie si c'est pas nul lors de la saisie
				if (str.length() > 0 && teamCheckBox.isChecked()) {

					// Non-empty text with team play on rebuilds the spinner, and empty text
					// removes it. Non-empty text while the team box is unchecked changes nothing.
					showTeamSpinner();
				} else {
					if (str.length() == 0) {

						clearTeamSpinner();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		playerCountLayout.addView(playerCountEdit);

		// After recreation the restored count is written into the new field. This fires the
		// watcher above, which rebuilds the spinner and reselects savedTeamIndex.
		if (teamSpinnerShown) {
			playerCountEdit.setText(String.valueOf(savedPlayerCount));
		}
	}

	/**
	 * Sets the flag that showRatingPromptIfNeeded checks first, so the rating dialog no longer
	 * appears.
	 */
	public void disableVoteDialog() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		if (editor != null) {
			editor.putBoolean("NE_PAS_AFFICHER_DIALOG_VOTE", true);
			editor.apply();
		}
	}

	/**
	 * GameListener callback. It marks the stored players as V3 so migratePlayers skips conversion
	 * on later launches, then deletes the two legacy files, which are no longer read once the
	 * marker is set.
	 */
	@Override
	public void onPlayerVersionUpgraded() {
		// Marquer les préférences en v3
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		if (editor != null) {
			editor.putString("VERSION_JOUEURS", "V3");
			editor.apply();
		}

		// Supprimer le fichier player et photos car plus besoin
		activityContext.getApplicationContext().deleteFile("Joueurs.ser");
		activityContext.getApplicationContext().deleteFile("Photos.ser");

		// Informer la mise à jour
		Toast.makeText(getApplicationContext(), getString(R.string.playerNowGoodVersion), Toast.LENGTH_SHORT).show();
	}

	// Gestion du click sur les checkbox

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// On charge l'animation
		Animation animationRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_icone);

		// Apparition ou disparition du spinner du choix de set
		if (buttonView == setCheckBox) {

			// Set box: shows the count field and the type spinner, spins the info icon, and opens
			// the type dropdown only when the controls were not already shown.
			if (isChecked) {
				setsEditText.setVisibility(View.VISIBLE);
				setTypeSpinner.setVisibility(View.VISIBLE);
				setInfoButton.startAnimation(animationRotation);
				if (!setsShown) {
					setTypeSpinner.performClick();
				}
				setsShown = true;

			} else {
				setsEditText.setVisibility(View.GONE);
				setTypeSpinner.setVisibility(View.GONE);
				setsShown = false;
			}
			// Apparition ou disparition du spinner du choix d'equipe
		} else if (buttonView == teamCheckBox) {
			// Checking adds the player-count label and field, and unchecking removes them along
			// with any team spinner, so the two always change together.
			if (isChecked) { // Si on associe en equipe
				showPlayerCountInput();

				teamInfoButton.startAnimation(animationRotation);
			} else {
				// supprime le champ de saisie du nbr de joueurs et les spinner
				clearPlayerSection();
			}

		} else if (buttonView == zapCheckBox) {
			// The zap and elimination boxes only animate their info icons here; the OK handler
			// reads their checked state directly.
			if (isChecked) {
				zapInfoButton.startAnimation(animationRotation);
			}

		} else if (buttonView == eliminationCheckBox) {
			if (isChecked) {
				eliminationInfoButton.startAnimation(animationRotation);
			}
		}
	}// fin onCheckCHanged

	// =======================================================
	// menu
	// =======================================================

	// Affichage du menu ==========================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the settings, quit and credits entries handled below.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// Gestion du choix des items du menu==========================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.reglages) {
			Intent intPreference = new Intent();
			intPreference.setClass(getApplicationContext(), MesPreferencesActivity.class);
			startActivity(intPreference);
			return true;
		} else if (item.getItemId() == R.id.quitter) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.credits) {
			Intent credits = new Intent(this, Credits.class);
			startActivity(credits);
			return true;
		}
		// Unhandled items return false so that the default handling applies.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading here picks up changes made in the settings screen opened from the menu.
		loadScorePreferences();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Set values are saved only while the set controls are shown, and team values only while
		// the team spinner is shown; onCreate reads them back under the same flags.
		if (outState != null) {

			outState.putBoolean("SPINNER_SET_MONTRE", setsShown);
			if (setsShown) {
				outState.putString("SPINNER_NBR_SETS", setsEditText.getText().toString());
				outState.putInt("SPINNER_TYPE_SET_CHOISI", setTypeSpinner.getSelectedItemPosition());
			}

			outState.putBoolean("SPINNER_EQUIPE_MONTRE", teamSpinnerShown);
			if (teamSpinnerShown) {
				// teamSpinnerShown is true only after showTeamSpinner parsed this field, and empty
				// text clears the flag, so the field holds a number here.
				outState.putInt("NBR_JOUEURS_SAISIS", Integer.parseInt(playerCountEdit.getText().toString()));
				outState.putInt("INDEX_NBR_EQUIPES_CHOISI", teamCountSpinner.getSelectedItemPosition());
			}

			super.onSaveInstanceState(outState);
		}
	}

}
