/*
 * Lets the user pick the players for a game before it starts, either as individuals with a turn
 * order or as colour-coded teams. The game settings arrive as a serialized GameState in the
 * launching intent, and the player list is loaded through ScoreRepository, which reports back
 * through onPlayersLoaded; that callback builds the list adapter and attaches PlayerClickListener.
 * Each tap on a row toggles a player, then recomputes the turn order or the team colour, the count
 * label and which buttons are enabled. Adding a player or changing a photo goes through a
 * photo-source dialog, optional runtime permissions and an activity result, and ends in savePhoto,
 * which writes to the repository. Validation copies the selected players, and in team mode their
 * colour groups, into the GameState and hands it to PartieActivity.
 */
package com.ck.molkky.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ck.molkky.AlertDialogFragment;
import com.ck.molkky.R;
import com.ck.molkky.adapter.PlayerSelectionAdapter;
import com.ck.molkky.dialog.TeamColorDialogFragment;
import com.ck.molkky.dialog.TeamColorSpinnerCallbacks;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.game.GroupHelper;
import com.ck.molkky.callback.PlayerListener;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.IdName;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;
import com.ck.molkky.permission.Permission;
import com.ck.molkky.util.ColorPalette;
import com.ck.molkky.util.GameUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the repository's PlayerListener and as the team colour dialog's callback target, so
 * loading, saving, renaming, deleting and colour choices all come back into this activity.
 */
public class SaisieJoueurs extends AppCompatActivity implements PlayerListener, TeamColorSpinnerCallbacks {

    /**
     * Name typed for a new player; the add button is enabled only while it holds at least one
     * character.
     */
    private EditText nameInput;
    /**
     * Game settings received in onCreate; isTeamMode decides between turn-order handling and
     * colour-team handling throughout.
     */
    private GameState gameParams;
    private Button addButton, validateButton;
    private ImageView photoLinkButton, editPlayerButton, randomButton, deleteButton;
    private ListView playerList;
    private PlayerSelectionAdapter adapter;
    /**
     * Every stored player, selected or not; onPlayersLoaded replaces it with the repository's
     * list, and rows are matched to it by list position.
     */
    private List<Player> players = new ArrayList<>();
    /**
     * Highest player id known so far; savePhoto takes incrementAndGet for a new player, so with a
     * highest id of 7 the next player gets id 8.
     */
    private AtomicInteger nextId;
    /**
     * Selection restored from the saved state, as pairs of player id and team colour (the colour
     * is kept in the name slot); onPlayersLoaded reapplies it.
     */
    private ArrayList<IdName> selectedPlayers;
    private TextView playerCountLabel;
    /**
     * editingPhoto tells savePhoto whether the chosen picture replaces the photo of the player
     * with editedPlayerId or belongs to a new player named from nameInput.
     */
    boolean editingPhoto = false, deleteRequested;
    /**
     * Turn number the next selected player receives in an individual game; it stays one above the
     * number of selected players.
     */
    private int sequenceOrder = 1;
    /**
     * Restored turn order, indexed by turn number with slot 0 unused, holding player ids.
     */
    private int[] playerOrder;
    /**
     * Id of the player last found to be the only selection; the photo, rename and delete buttons
     * act on it.
     */
    private int editedPlayerId = 0;

    /**
     * Regroupe les joueurs en equipes : une equipe par couleur.
     */
    private List<Team> groupByColor(List<Player> allPlayers) {
        // Groups are built in a HashMap keyed by colour, so team indices follow the map's
        // iteration order, not the order of selection; players with a null colour end up together
        // under the null key.
        List<Team> teams = new ArrayList<>();
        Map<String, List<Player>> groups = new HashMap<>();
        for (Player p : allPlayers) {
            String color = p.getTeamColor();
            List<Player> groupPlayers = groups.get(color);
            if (groupPlayers == null) {
                groupPlayers = new ArrayList<>();
            }
            groupPlayers.add(p);
            groups.put(color, groupPlayers);
        }
        int groupIndex = 0;
        for (Map.Entry<String, List<Player>> entry : groups.entrySet()) {
            // The cast holds because every list stored in the map is created as an ArrayList
            // above.
            teams.add(new Team(groupIndex,
                    (ArrayList<Player>) entry.getValue(),
                    new ArrayList<String>(),
                    0,
                    0,
                    false,
                    entry.getKey()));
            groupIndex++;
        }
        return teams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick stores nothing, so the player keeps the photo they had and no
        // new player is created.
        if (resultCode == RESULT_OK) {
            Bitmap photo;
            switch (requestCode) {
                case 1206: { // --> Photo prise sur l'appareil photo de la tablette
                    // The crop screen hands back the picture as encoded bytes under PHOTO_RESIZED,
                    // which are decoded back into a bitmap here.
                    byte[] byteArray = data.getByteArrayExtra("PHOTO_RESIZED");
                    photo = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    break;
                }
                case 1234: { // --> Selection photo dans le carnet d'adresse
                    Uri uriContact = data.getData();
                    // Appending the photo directory to the picked contact's URI addresses that
                    // contact's picture; loadPhoto falls back to the default icon when it can't be
                    // read.
                    photo = loadPhoto(Uri.withAppendedPath(uriContact, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY));
                    break;
                }
                default:
                    return;
            }
            // Both sources converge here, so the editingPhoto flag at this moment decides between
            // a photo update and a new player.
            savePhoto(photo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested at a time, so index 0 is the only result. On refusal
        // the default icon is saved, so the pending add or photo change still finishes. An
        // interrupted request delivers empty arrays and counts as cancelled: nothing is saved.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i("PERMISSION ACCORDEE", permissions[0]);
            dispatchPermissionAction(requestCode);
        } else {
            Log.i("PERMISSION REFUSEE", permissions[0]);
            savePhoto(BitmapFactory.decodeResource(getResources(), R.drawable.user_no_photo));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission(Permission permission) {
        // Runs only on API 23 and above, where runtime permissions exist; onPhotoSourceChosen
        // takes the direct path on older systems.
        boolean permissionGranted = checkSelfPermission(permission.getPermission()) == PackageManager.PERMISSION_GRANTED;
        Log.i("PERMISSION DEJA DONNEE", permission.getPermission() + " " + permissionGranted);
        if (!permissionGranted) {
            // The answer arrives later in onRequestPermissionsResult, which calls
            // dispatchPermissionAction with the same request code.
            requestPermissions(new String[]{permission.getPermission()}, permission.getRequestCode());
        } else {
            // Already granted: the follow-up action runs at once without showing a system prompt.
            dispatchPermissionAction(permission.getRequestCode());
        }
    }

    /**
     * Maps a granted permission's request code to what comes next; 202 does not open anything
     * itself but chains a second request for the storage permission, whose grant then reaches 203
     * and opens the camera screen.
     */
    private void dispatchPermissionAction(int requestCode) {
        switch (requestCode) {
            case 201:
                pickContact();
                break;
            case 202:
                requestPermission(Permission.PERMISSION_STOCKAGE);
                break;
            case 203:
                takePhoto();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoration happens after onCreate, so gameParams is already set when isTeamMode is read
        // below.
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
            // Players are requested again so the restored selection, colours and order can be
            // applied to freshly loaded objects in onPlayersLoaded.
            ScoreRepository.getInstance(this).loadPlayers(this);
            editingPhoto = savedInstanceState.getBoolean("MODIF_PHOTO_JOUEUR_EN_COURS");
            if (editingPhoto) {
                editedPlayerId = savedInstanceState.getInt("JOUEUR_EN_MODIF");
            }
            // The key is written only when at least one player was selected, hence the empty list
            // fallback.
            selectedPlayers = (savedInstanceState.getSerializable("ID_JOUEURS_SELECTIONNES_AVEC_COULEURS") != null)
                    ? (ArrayList<IdName>) savedInstanceState.getSerializable("ID_JOUEURS_SELECTIONNES_AVEC_COULEURS")
                    : new ArrayList<IdName>();
            nextId = (AtomicInteger) savedInstanceState.getSerializable("NEXT_ID");
            // Turn order is saved only for individual games, so it is read back only in that mode.
            if (!gameParams.isTeamMode()) {
                sequenceOrder = savedInstanceState.getInt("ORDRE_SEQUENCE");
                playerOrder = (int[]) savedInstanceState.getSerializable("ORDRE_IDS_JOUEURS");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only ids and colours are saved, not Player objects; onPlayersLoaded matches them back to
        // the reloaded list by id.
        List<Player> playersSelected;

        playersSelected = new ArrayList<>();
        for (Player p : this.players) {
            if (p.isSelected()) {
                playersSelected.add(p);
            }
        }

        if (!playersSelected.isEmpty()) {
            List<IdName> idsFiltres = new ArrayList<>();
            for (Player p : playersSelected) {
                idsFiltres.add(new IdName(p.getId(), p.getTeamColor()));
            }
            outState.putSerializable("ID_JOUEURS_SELECTIONNES_AVEC_COULEURS", (Serializable) idsFiltres);
        }

        // Sauvegarde les champs utiles pour le rechargement de l'activity
        outState.putBoolean("MODIF_PHOTO_JOUEUR_EN_COURS", editingPhoto);
        if (editingPhoto) {
            outState.putInt("JOUEUR_EN_MODIF", editedPlayerId);
        }

        outState.putSerializable("NEXT_ID", nextId);

        if (!gameParams.isTeamMode()) {
            outState.putInt("ORDRE_SEQUENCE", sequenceOrder);

            int nbJoueurs = 0;
            for (Player p : this.players) {
                if (p.isSelected()) {
                    nbJoueurs++;
                }
            }

            // Index = ordre de passage, valeur = id du joueur
            int[] orderId = new int[nbJoueurs + 1];
            for (int i = 1; i <= nbJoueurs; i++) {
                // Scans the whole list for each turn number, so a turn number held by no selected
                // player leaves a 0 in that slot.
                for (Player p : this.players) {
                    if (p.isSelected() && i == p.getSelectionOrder()) {
                        orderId[i] = p.getId();
                    }
                }
            }
            outState.putSerializable("ORDRE_IDS_JOUEURS", orderId);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_saisie_joueurs);

        nameInput = findViewById(R.id.pseudoNewJ);
        playerList = findViewById(R.id.layoutAllJoueurs);
        addButton = findViewById(R.id.buttonOKNewJ);
        photoLinkButton = findViewById(R.id.imgAssocierJoueur);
        editPlayerButton = findViewById(R.id.imgEditJoueur);
        validateButton = findViewById(R.id.bValider);
        randomButton = findViewById(R.id.bAleatoire);
        deleteButton = findViewById(R.id.delete_user);
        playerCountLabel = findViewById(R.id.labelLayoutPlayerIn);

        // Every action starts disabled; updateButtons sets the real state once onPlayersLoaded has
        // run.
        addButton.setEnabled(false);
        addButton.setTextAppearance(R.style.BoutonInactif);
        validateButton.setEnabled(false);
        validateButton.setTextAppearance(R.style.BoutonInactif);
        randomButton.setEnabled(false);
        randomButton.setAlpha(0.3f);
        photoLinkButton.setEnabled(false);
        photoLinkButton.setAlpha(0.3f);
        editPlayerButton.setEnabled(false);
        editPlayerButton.setAlpha(0.3f);
        deleteButton.setEnabled(false);
        deleteButton.setAlpha(0.3f);

        // Shows a count of 0 until the players are loaded and the selection is known.
        StringBuilder label = new StringBuilder(getResources().getString(R.string.labelLayoutPlayerIn));
        label.append(" (");
        label.append(0);
        label.append(")");

        playerCountLabel.setText(label);

        Intent intent = getIntent();
        Bundle bundle;

        bundle = intent.getBundleExtra("BUNDLE");
        // The launching activity is expected to pass the settings under BUNDLE and PARAMS_PARTIE;
        // a missing bundle would fail here.
        gameParams = (GameState) bundle.getSerializable("PARAMS_PARTIE");

        // Loading is reported back through onPlayersLoaded, which is where the adapter is first
        // created.
        ScoreRepository.getInstance(this).loadPlayers(this);

        setupNameWatcher();
        setupAddButton();
        setupValidateButton();
        setupRandomButton();
        setupPhotoButton();
        setupEditButton();
        setupDeleteButton();

    }

    private void setupNameWatcher() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only the length matters, so a name made of spaces still enables the add button.
            @Override
            public void afterTextChanged(Editable s) {
                if (nameInput.getText().length() > 0) {
                    addButton.setEnabled(true);
                    addButton.setTextAppearance(R.style.BoutonActif);
                } else {
                    addButton.setEnabled(false);
                    addButton.setTextAppearance(R.style.BoutonInactif);
                }
            }
        });
    }

    private void setupAddButton() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPlayerName;

                // Names are stored in upper case with the device locale, so Paul and PAUL count as
                // the same player.
                newPlayerName = nameInput.getText().toString().toUpperCase(Locale.getDefault());

                if (!playerNameExists(newPlayerName)) {
                    if (players == null) {
                        players = new ArrayList<>();
                    }
                    // A photo change that was cancelled must not turn this add into a photo change.
                    editingPhoto = false;
                    // The player is not created here: the photo-source dialog decides, and the new
                    // record is written in savePhoto using the name still in nameInput.
                    showPhotoChoice();
                } else {
                    String title = getString(R.string.playerAlreadyExisting);
                    String message = String.format(getString(R.string.playerAlreadyExistingInDataBase), newPlayerName);
                    showInfoDialog(title, message, android.R.drawable.ic_dialog_alert);
                }
            }
        });
    }

    /**
     * Exact comparison against the stored names; this works because new names are uppercased the
     * same way before both the check and the save.
     */
    private boolean playerNameExists(String newPlayerName) {

        if (players != null && !players.isEmpty()) {
            for (Player player : players) {
                if (player.getName().equals(newPlayerName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setupValidateButton() {
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                Bundle bundle;
                ArrayList<Player> playersSelected = new ArrayList<>();

                for (Player player : SaisieJoueurs.this.players) {
                    if (player.isSelected()) {
                        playersSelected.add(player);
                    }
                }

                // In an individual game, players are sorted by turn number so the game receives
                // them in playing order.
                if (!gameParams.isTeamMode()) {
                    Collections.sort(playersSelected, new Comparator<Player>() {
                        @Override
                        public int compare(Player player1, Player player2) {
                            return Integer.valueOf(player1.getSelectionOrder()).compareTo(player2.getSelectionOrder());
                        }
                    });
                }

                // Team mode keeps the list order; team membership comes only from groupByColor.
                gameParams.setPlayers(playersSelected);

                if (gameParams.isTeamMode()) {
                    gameParams.setTeams(groupByColor(playersSelected));
                }

                intent = new Intent(getApplicationContext(), PartieActivity.class);

                bundle = new Bundle();

                // Called just before the settings are serialized into the bundle for the next
                // screen.
                GroupHelper.clearPhotos(gameParams);
                bundle.putSerializable("PARAMS_PARTIE", gameParams);
                intent.putExtra("BUNDLE", bundle);

                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the game
                // does not return to player selection.
                finish();
            }
        });
    }

    private void setupRandomButton() {
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (gameParams.isTeamMode()) {

                    final List<Player> playersSelected = new ArrayList<>();

                    for (Player player : SaisieJoueurs.this.players) {
                        if (player.isSelected()) {
                            playersSelected.add(player);
                        }
                    }

                    // Colours in order of first appearance among the selected players; reshuffling
                    // reuses them rather than choosing new ones.
                    final List<String> colors = new ArrayList<>();

                    for (Player player : playersSelected) {
                        if (!colors.contains(player.getTeamColor())) {
                            colors.add(player.getTeamColor());
                        }
                    }

                    Collections.shuffle(playersSelected);

                    int index = 0;
                    int nbJoueurParEquipe = 0;
                    for (Player player : playersSelected) {
                        // Deals the shuffled players into teams in chunks of getPlayersPerTeam,
                        // reusing the colors already chosen. This button is only enabled once
                        // allTeamsReady holds, so the player count equals teams times players per
                        // team and index never goes past the last color. With 4 players, 2 per
                        // team and the colors red and blue, the first two shuffled players get red
                        // and the next two get blue.
                        if (nbJoueurParEquipe >= gameParams.getPlayersPerTeam()) {
                            nbJoueurParEquipe = 0;
                            index++;
                        }
                        player.setTeamColor(colors.get(index));
                        nbJoueurParEquipe++;
                    }

                } else {
                    List<Player> playersSelected = new ArrayList<>();

                    for (Player player : SaisieJoueurs.this.players) {
                        if (player.isSelected()) {
                            playersSelected.add(player);
                        }
                    }

                    // Individual mode: shuffles and renumbers turns 1 to n, so sequenceOrder,
                    // already n + 1, stays right.
                    Collections.shuffle(playersSelected);

                    int order = 1;
                    for (Player player : playersSelected) {
                        player.setSelectionOrder(order);
                        order++;
                    }
                }

                // Team colours and turn numbers are changed on the shared Player objects, so a
                // refresh of the adapter is enough to show them.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setupPhotoButton() {
        photoLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the dialog so the chosen picture updates the selected player instead
                // of creating a new one.
                editingPhoto = true;
                showPhotoChoice();
            }
        });
    }

    private void setupEditButton() {
        editPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Player playerSelected = null;

                // editedPlayerId was set by updateButtons while exactly one player was selected,
                // which is also the only time this button is enabled.
                for (Player player : players) {
                    if (player.getId() == editedPlayerId) {
                        playerSelected = player;
                        break;
                    }
                }

                showRenameDialog(playerSelected);
            }
        });
    }

    private void setupDeleteButton() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRequested = true;
                Player playerSelected = null;

                for (Player player : players) {
                    if (player.getId() == editedPlayerId) {
                        playerSelected = player;
                        break;
                    }
                }

                if (playerSelected != null) {
                    showDeleteDialog(playerSelected);
                }
            }
        });
    }

    /**
     * The result comes back to onActivityResult with code 1234.
     */
    private void pickContact() {
        Intent intentPick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intentPick, 1234);
    }

    /**
     * The result comes back to onActivityResult with code 1206 and the cropped picture as bytes.
     */
    private void takePhoto() {
        Intent intentTake = new Intent(getApplicationContext(), PrendreEtRecadrerPhoto.class);
        startActivityForResult(intentTake, 1206);
    }

    /**
     * Called after each selection change and after loading; it derives every button's state from
     * the current selection alone.
     */
    private void updateButtons() {
        List<Player> playersSelected = new ArrayList<>();

        for (Player player : SaisieJoueurs.this.players) {
            if (player.isSelected()) {
                playersSelected.add(player);
            }
        }

        // Actif uniquement si un seul joueur est selectionne
        if (playersSelected.size() == 1) {

            photoLinkButton.setEnabled(true);
            photoLinkButton.setAlpha(1f);
            editPlayerButton.setEnabled(true);
            editPlayerButton.setAlpha(1f);
            deleteButton.setEnabled(true);
            deleteButton.setAlpha(1f);
            Player selectedPlayer = playersSelected.get(0); // Seul joueur selectionne
            // Remembered so the photo, rename and delete actions know their target after the
            // click.
            editedPlayerId = selectedPlayer.getId();
        } else {
            photoLinkButton.setEnabled(false);
            photoLinkButton.setAlpha(0.30f);
            editPlayerButton.setEnabled(false);
            editPlayerButton.setAlpha(0.30f);
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.30f);
        }

        // Individual games need two or more players to validate or shuffle; team games need
        // allTeamsReady.
        if ((!gameParams.isTeamMode() && playersSelected.size() >= 2) || (gameParams.isTeamMode() && allTeamsReady())) {
            validateButton.setEnabled(true);
            validateButton.setTextAppearance(R.style.BoutonActif);
            randomButton.setEnabled(true);
            randomButton.setAlpha(1f);
        } else {
            // Reached with one player in an individual game, which still enables validation but
            // not the shuffle; team games stay blocked until the teams are complete.
            if (gameParams.isTeamMode() || playersSelected.isEmpty()) {
                validateButton.setEnabled(false);
                validateButton.setTextAppearance(R.style.BoutonInactif);
            } else {
                validateButton.setEnabled(true);
                validateButton.setTextAppearance(R.style.BoutonActif);
            }
            randomButton.setEnabled(false);
            randomButton.setAlpha(0.30f);
        }
    }

    /**
     * Example: with 2 teams of 2 and 4 expected players, red, red, blue, blue is ready, while red,
     * red, red, blue or three colours is not.
     */
    private boolean allTeamsReady() {
        List<Player> playersSelected = new ArrayList<>();

        for (Player player : SaisieJoueurs.this.players) {
            if (player.isSelected()) {
                playersSelected.add(player);
            }
        }

        // Ready means the selection holds exactly getNumberOfPlayers players, split into exactly
        // getNumberOfTeams colors with getPlayersPerTeam players each.
        if (playersSelected.size() == gameParams.getNumberOfPlayers()) {
            // Reuses groupByColor so the check counts teams exactly as validation will build them.
            List<Team> teams = groupByColor(playersSelected);
            if (teams.size() == gameParams.getNumberOfTeams()) {
                boolean finished = true;
                for (Team team : teams) {
                    if (team.getPlayers().size() != gameParams.getPlayersPerTeam()) {
                        finished = false;
                        break;
                    }
                }
                return finished;
            }
        }
        return false;
    }

    private Bitmap loadPhoto(Uri fileUri) {
        Bitmap photo;
        // The default icon is loaded first so a failed read still returns a usable picture.
        photo = BitmapFactory.decodeResource(getResources(), R.drawable.user_no_photo);

        try {
            // Replaces the default only when the content resolver can open and decode the picture.
            photo = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), fileUri);

        } catch (FileNotFoundException e) {
            // La photo n'a pas ete trouvee -> affichage de l'icone par defaut 
            Toast.makeText(getApplicationContext(), getString(R.string.photoNotFound), Toast.LENGTH_LONG).show();
            Log.e("PHOTO NON TROUVEE", e.getMessage(), e);
        } catch (IOException e) {
            // Probleme lors de la recuperation de la photo en cours de selection -> affichage de l'icone par defaut 
            Toast.makeText(getApplicationContext(), getString(R.string.getPhotoMessageError), Toast.LENGTH_LONG).show();
            Log.e("OUVERTURE DE LA PHOTO", e.getMessage(), e);
        }
        return photo;
    }

    /**
     * Encodes the picture as PNG (the quality value has no effect on this lossless format) so it
     * can be stored as bytes on the player.
     */
    private void savePhoto(Bitmap photo) {
        byte[] photoArray;
        Player updatePlayer = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
        photoArray = baos.toByteArray();

        // Photo change: looks up the target by editedPlayerId and sets the bytes on the in-memory
        // player before writing it to the repository.
        if (editingPhoto) {
            for (Player player : players) {
                if (player.getId() == editedPlayerId) {
                    updatePlayer = player;
                    updatePlayer.setPhoto(photoArray);
                    break;
                }
            }

            if (updatePlayer != null) {
                // Réalise une mise à jour d'un joueur existant dans la base de données
                ScoreRepository.getInstance(this).updatePlayer(this, updatePlayer, true);
            }
        } else {
            // New player: the id comes from nextId and the name from the text field, read again
            // here because the flow passed through dialogs and possibly another activity.
            Player newPlayer = GameUtils.createPlayer(nextId.incrementAndGet(), nameInput.getText().toString().toUpperCase(Locale.getDefault()), photoArray);
            // Enregistre un nouveau joueur dans la base de donnees
            ScoreRepository.getInstance(this).savePlayerRecord(this, newPlayer);
        }
    }

    private void showDeleteDialog(Player player) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setDialogType("SUPPRESSION_JOUEUR");
        dialog.setIconRes(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(getString(R.string.deletingPlayerConfirm));
        dialog.setMessage(String.format(getString(R.string.areYouSureToDeletePlayer), player.getName()));
        dialog.setPlayer(player);
        dialog.setPlayerListener(this);
        // The dialog reports a confirmed deletion back through this activity as PlayerListener.
        dialog.show(getSupportFragmentManager(), "");
    }

    private void showInfoDialog(String title, String message, int iconId) {
        AlertDialogFragment infoDialog = new AlertDialogFragment();
        infoDialog.setDialogType("INFO");
        infoDialog.setIconRes(iconId);
        infoDialog.setTitle(title);
        infoDialog.setMessage(message);
        infoDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * The dialog's answer is expected in onPhotoSourceChosen: 0 for a contact, 1 for the camera,
     * anything else for the default icon.
     */
    private void showPhotoChoice() {
        AlertDialogFragment photoChoice = new AlertDialogFragment();
        photoChoice.setDialogType("CHOIX_ASSOCIATION_PHOTO");
        photoChoice.setIconRes(R.drawable.ic_launcher);
        // The title alone tells the user whether this is a photo change for an existing player or
        // the photo for a new one.
        photoChoice.setTitle((editingPhoto) ? getString(R.string.changePlayerPhoto) : getString(R.string.linkPhotoWithPlayer));
        photoChoice.setMessage(getString(R.string.selectAssociationMethod));
        photoChoice.show(getSupportFragmentManager(), "");
    }

    private void showRenameDialog(Player player) {
        AlertDialogFragment renameDialog = new AlertDialogFragment();
        renameDialog.setDialogType("CHANGER_PSEUDO");
        renameDialog.setIconRes(R.drawable.ic_launcher);
        renameDialog.setTitle(getString(R.string.pseudoChange));
        renameDialog.setMessage(getString(R.string.newPseudo));
        renameDialog.setPlayer(player);
        renameDialog.setPlayerListener(this);
        // The full list is passed along with the player so the dialog has the other players' names
        // alongside the new name.
        renameDialog.setPlayers(this.players);
        renameDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onPlayersLoaded(List<Player> loadedPlayers) {
        this.players = loadedPlayers;

        // Starts from the highest stored id so ids handed out in savePhoto stay above every
        // existing one.
        this.nextId = new AtomicInteger(GameUtils.maxPlayerId(this.players));

        // Reapplies a saved selection: each saved id is selected again and given its saved colour.
        if (this.selectedPlayers != null && !this.selectedPlayers.isEmpty()) {
            for (IdName savedSelection : this.selectedPlayers) {
                for (Player player : this.players) {
                    if (player.getId() == savedSelection.getId()) {
                        player.setSelected(true);
                        player.setTeamColor(savedSelection.getName());
                        break;
                    }
                }
            }
        }

        int nbJoueurs = 0;

        for (Player player : this.players) {
            if (player.isSelected()) {
                nbJoueurs++;
            }
        }

        StringBuilder label = new StringBuilder(getResources().getString(R.string.labelLayoutPlayerIn));
        label.append(" (");
        label.append(nbJoueurs);
        label.append(")");

        this.playerCountLabel.setText(label);

        // Turn numbers are restored only for individual games, walking orders 1 up to the number
        // of selected players.
        if (!this.gameParams.isTeamMode() && this.playerOrder != null) {
            for (int order = 1; order <= nbJoueurs; order++) {
                for (Player player : this.players) {
                    // Matches the saved id in each turn slot to a player; slot 0 is skipped
                    // because turns start at 1.
                    if (this.playerOrder.length >= order && player.getId() == this.playerOrder[order]) {
                        player.setSelectionOrder(order);
                        break;
                    }
                }
            }
        }

        // A new adapter is built on each load, so it always wraps the current players list.
        this.adapter = new PlayerSelectionAdapter(getApplicationContext(), this.players, this.gameParams);
        this.playerList.setAdapter(adapter);
        this.playerList.setOnItemClickListener(new PlayerClickListener(adapter));
        updateButtons();
    }

    // Suppression d'un joueur avec les evevements d'interaction utilisateur
    @Override
    public void onPlayerDeleted(Player player) {
        // Removal is by object equality, so it relies on receiving the same instance held in the
        // list.
        players.remove(player);

        // Recomputed from what remains, so if the player with the highest id is deleted, that id
        // is handed out again to the next new player.
        this.nextId.set(GameUtils.maxPlayerId(this.players));
        // The deleted player was the only one selected: the turn order and the count start again.
        sequenceOrder = 1;
        // Delete is enabled only with a single selection, so the count falls to zero here.
        playerCountLabel.setText(getResources().getString(R.string.labelLayoutPlayerIn) + " (0)");
        updateButtons();

        Toast.makeText(getApplicationContext(), String.format(getString(R.string.playerHasBeenDeleted), player.getName()), Toast.LENGTH_LONG).show();

        resetDeleteButton();
        // Plays the icon animation once resetDeleteButton has restored its background and scale.
        Animation rotationAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_icone);
        deleteButton.startAnimation(rotationAnimation);

        adapter.notifyDataSetChanged();

        // These three buttons are disabled by hand after the adapter refresh, since no player is
        // selected any more.
        photoLinkButton.setEnabled(false);
        photoLinkButton.setAlpha(0.30f);
        editPlayerButton.setEnabled(false);
        editPlayerButton.setAlpha(0.30f);
        deleteButton.setEnabled(false);
        deleteButton.setAlpha(0.30f);
    }

    // Rafraichir la liste des joueurs dans l'IHM lors de l'ajout d'un joueur en base de donnees
    @Override
    public void onPlayerSaved(Player player) {
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.playerAddedToDataBase), player.getName()), Toast.LENGTH_LONG).show();
        adapter.notifyDataSetChanged();
    }

    // Mise a jour de la photo d'un joueur dans la liste des joueurs de l'IHM
    @Override
    public void onPlayerPhotoChanged(Player player) {
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.playerPhotoChanged), player.getName()), Toast.LENGTH_LONG).show();

        editingPhoto = false;

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayerAdded(Player newPlayer) {
        // Appended at the end of the list, which also keeps row positions consistent with the
        // adapter.
        players.add(newPlayer);
        // Clearing the field fires the text watcher, which disables the add button again.
        nameInput.setText("");
        String name = newPlayer.getName();

        Toast.makeText(getApplicationContext(), String.format(getString(R.string.playerAddedToDataBase), name), Toast.LENGTH_LONG).show();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTeamColorChosen(Player player) {
        // The dialog may return a different instance from the one in the list, so the colour is
        // copied onto the listed player with the same id.
        for (Player p : players) {
            if (p.getId() == player.getId()) {
                p.setTeamColor(player.getTeamColor());
            }
        }

        adapter.notifyDataSetChanged();
    }


    public void onPhotoSourceChosen(int which) {
        // Version OS avec gestion des permissions "runtime".
        boolean runtimePermissionCheck = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
        switch (which) {
            case 0: // --> Choix photo d'un contact
                if (!runtimePermissionCheck) {
                    pickContact();
                    break;
                }
                // Leads to pickContact once the contacts permission is granted, either at once or
                // after the system prompt.
                requestPermission(Permission.PERMISSION_CONTACTS);
                break;

            case 1: // --> Choix appareil photo
                if (!runtimePermissionCheck) {
                    takePhoto();
                    break;
                }
                // Leads to takePhoto once the required permissions are granted, through the
                // chained storage request in dispatchPermissionAction.
                requestPermission(Permission.PERMISSION_CAMERA);
                break;

            default: // --> Pas de photo : icone par defaut
                // No picture: the player, new or edited, gets the default icon through the same
                // savePhoto path.
                savePhoto(BitmapFactory.decodeResource(getResources(), R.drawable.user_no_photo));
        }
    }

    /**
     * Puts the delete icon back to a transparent background at normal scale before it is animated
     * again.
     */
    public void resetDeleteButton() {
        deleteButton.setBackgroundColor(Color.TRANSPARENT);

        deleteButton.setScaleX(1f);
        deleteButton.setScaleY(1f);
    }

    /**
     * Handles taps on player rows; it keeps the adapter to refresh after each toggle.
     */
    public class PlayerClickListener implements AdapterView.OnItemClickListener {

        private PlayerSelectionAdapter adapter;

        private PlayerClickListener(PlayerSelectionAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Choisit la couleur d'equipe du prochain joueur : une equipe encore
         * incomplete, sinon la premiere couleur libre de la palette.
         */
        private String pickTeamColor(List<Player> players) {
            // Colours absent from the map are handled in the second step, since countByColor only
            // holds colours that at least one selected player has.
            HashMap<String, Integer> countsByColor = countByColor(players);

            String color = null;
            for (Map.Entry<String, Integer> entry : countsByColor.entrySet()) {
                // If several teams are short, the one reached last in the map's iteration order
                // wins.
                if (entry.getValue() < gameParams.getPlayersPerTeam()) {
                    color = entry.getKey();
                }
            }

            // When no team is short, this takes the first of the first getNumberOfTeams palette colors that
            // is not yet used, so the palette must hold at least that many colors. It returns null
            // when all of them are used.
            if (color == null) {
                for (int i = 0; i < gameParams.getNumberOfTeams(); i++) {
                    if (!countsByColor.containsKey(ColorPalette.COLORS.get(i))) {
                        color = ColorPalette.COLORS.get(i);
                        break;
                    }
                }
            }

            return color;
        }

        /**
         * True when only one team can still take the new player: every team exists and exactly one
         * is short, or one team is still missing and all the existing ones are full. With 2 teams
         * of 2, red 2 and blue 1 gives true, as does red 2 alone; red 1 and blue 1 gives false.
         */
        private boolean canAutoAssignTeams(List<Player> players) {
            int nbTeams = 0;
            int nbTeamsNotReady = 0;

            HashMap<String, Integer> countsByColor = countByColor(players);

            for (Map.Entry<String, Integer> entry : countsByColor.entrySet()) {
                if (entry.getValue() < gameParams.getPlayersPerTeam()) {
                    nbTeamsNotReady++;
                }
                nbTeams++;
            }

            return (nbTeams == gameParams.getNumberOfTeams() && nbTeamsNotReady == 1) ||
                    (nbTeams == gameParams.getNumberOfTeams() - 1 && nbTeamsNotReady == 0);
        }

        /**
         * Players with no colour are skipped, so a player just selected in team mode is not
         * counted yet.
         */
        private HashMap<String, Integer> countByColor(List<Player> players) {
            // Défini le nombre de joueurs par couleur
            HashMap<String, Integer> countsByColor = new HashMap<>();
            for (Player player : players) {
                String color = player.getTeamColor();
                if (color != null) {
                    Integer nbPlayers = countsByColor.get(color);
                    if (nbPlayers == null) {
                        nbPlayers = 0;
                    }
                    countsByColor.put(color, nbPlayers + 1);
                }
            }
            return countsByColor;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int nbJoueurs;

            // Rows map by position onto SaisieJoueurs.this.players, the same list given to the
            // adapter in onPlayersLoaded.
            if (SaisieJoueurs.this.players != null &&
                    SaisieJoueurs.this.players.size() >= position - 1) {

                Player player = SaisieJoueurs.this.players.get(position);
                // Toggles selection; a player who is deselected also loses their team colour so
                // they no longer count toward a team.
                player.setSelected(!player.isSelected());

                if (!player.isSelected()) {
                    player.setTeamColor(null);
                }

                // Cas partie en equipe
                if (gameParams.isTeamMode() && player.isSelected()) {
                    List<Player> playersSelected = new ArrayList<>();

                    for (Player playerSelected : SaisieJoueurs.this.players) {
                        if (playerSelected.isSelected()) {
                            playersSelected.add(playerSelected);
                        }
                    }

                    // Si une seule equipe peut encore accueillir le joueur, la couleur lui est affectee automatiquement
                    if (canAutoAssignTeams(playersSelected) && pickTeamColor(playersSelected) != null) {
                        // Goes through onTeamColorChosen so the colour is set the same way as for
                        // a colour picked in the dialog.
                        player.setTeamColor(pickTeamColor(playersSelected));
                        onTeamColorChosen(player);
                    } else if (pickTeamColor(playersSelected) != null) { // no dialog when every team is full: it would offer no colour
                        // The dialog receives team sizes and current counts per colour; its choice
                        // comes back through onTeamColorChosen, and it can't be dismissed without
                        // choosing.
                        TeamColorDialogFragment teamColorDialog = new TeamColorDialogFragment();

                        Bundle args = new Bundle();
                        args.putSerializable("joueur", player);
                        args.putInt("nbEquipes", gameParams.getNumberOfTeams());
                        args.putInt("nbJParEquipes", gameParams.getPlayersPerTeam());
                        args.putSerializable("nbJParCouleur", countByColor(playersSelected));

                        teamColorDialog.setArguments(args);

                        teamColorDialog.setCancelable(false);
                        teamColorDialog.show(getSupportFragmentManager(), "teamColorSpinner");
                    }
                }

                // Cas partie individuelle
                if (!gameParams.isTeamMode()) {
                    if (player.isSelected()) {
                        // Selecting gives the next turn number; with two players already selected
                        // the new one gets turn 3 and sequenceOrder moves to 4.
                        player.setSelectionOrder(sequenceOrder);
                        sequenceOrder++;
                    } else {
                        // Deselecting closes the gap: with A, B and C in turns 1, 2 and 3,
                        // removing B sets B to 0, moves C to 2 and lowers sequenceOrder from 4 to
                        // 3.
                        int currentOrder = player.getSelectionOrder();
                        player.setSelectionOrder(0);
                        sequenceOrder--;
                        for (Player selectedPlayer : SaisieJoueurs.this.players) {
                            if (selectedPlayer.isSelected() && selectedPlayer.getSelectionOrder() > currentOrder) {
                                selectedPlayer.setSelectionOrder(selectedPlayer.getSelectionOrder() - 1);
                            }
                        }
                    }
                }

                // Refreshes the rows before the count label and buttons are updated from the new
                // selection.
                adapter.notifyDataSetChanged();

                nbJoueurs = 0;
                for (Player playerSelected : SaisieJoueurs.this.players) {
                    if (playerSelected.isSelected()) {
                        nbJoueurs++;
                    }
                }

                StringBuilder label = new StringBuilder(getResources().getString(R.string.labelLayoutPlayerIn));
                label.append(" (");
                label.append(nbJoueurs);
                label.append(")");

                playerCountLabel.setText(label);
                updateButtons();
            }
        }
    }
}
