/*
 * Shows one configurable, full-screen dialog for confirmations, information notices, preference
 * edits and order choices. Callers set fields through the setters, above all the type string,
 * before the dialog is created. onCreateDialog then reads that string to choose a layout, fill the
 * icon, title and message, label the buttons and route the positive click. Each positive action
 * goes to getTargetFragment or to the host activity, cast to the class that its type expects, so
 * the caller must attach the matching target. A checkbox on the score-change confirmation writes a
 * preference through onCheckedChanged.
 */
package com.ck.molkky;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ck.molkky.activities.FinManche;
import com.ck.molkky.activities.MainActivity;
import com.ck.molkky.activities.PartieActivity;
import com.ck.molkky.activities.SaisieJoueurs;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.callback.PlayerListener;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;

import java.util.List;
import java.util.Locale;

/**
 * Boîte de dialogue personnalisée
 * - pour les suppressions
 * - pour l'information de pénalité
 * - pour les changements de préférence
 * - pour les choix d'ordre
 */
public class AlertDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Handed to ScoreRepository when a player is deleted or renamed.
     */
    private PlayerListener playerListener;
    /**
     * Read only by hasPlayerNamed; while it is null, no name counts as taken.
     */
    private List<Player> players;
    /**
     * Supplies the photo for SUPPRESSION_JOUEUR, CHANGER_PSEUDO and CHANGER_SCORE, and is the
     * player that gets deleted or renamed.
     */
    private Player player;
    /**
     * Shown after a line of five spaces and a line break in the message view.
     */
    private String message = "";
    /**
     * Key passed to savePreference when a PREF dialog is confirmed.
     */
    private String prefKey = "";
    /**
     * Value passed to submitScore when a CHANGER_SCORE dialog is confirmed.
     */
    private int score;
    /**
     * Picks team or player undo for ANNULER_DERNIER_COUP and, together with withoutRandom, the
     * order-choice layout.
     */
    private boolean teamMode;
    /**
     * Drives the layout, button labels and positive action. An unrecognised value gets the
     * two-button layout, with Cancel and Yes buttons that only close the dialog.
     */
    private String dialogType = "";
    /**
     * Has an effect only when teamMode is also true.
     */
    private boolean withoutRandom;
    /**
     * Shown as is in the title view; an empty string leaves the title blank.
     */
    private String title = "";
    /**
     * Drawable resource for the icon in every type except the three photo types.
     */
    private int iconRes = 0;
    /**
     * Assigned only for CHANGER_SCORE, so in every other type onCheckedChanged matches no box and
     * writes nothing.
     */
    private CheckBox confirmScoreCheckBox;

    public void setTeamMode(boolean teamMode) {
        this.teamMode = teamMode;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setWithoutRandom(boolean withoutRandom) {
        this.withoutRandom = withoutRandom;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Divides the display width by fraction, and halves the result when the
     * isTabletInLandscapeMode resource is true. For example, a width of 1080 with a fraction of 5
     * gives 216, or 108 on such a device.
     */
    private float getScreenFraction(float fraction) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point sizePoint = new Point();
        display.getSize(sizePoint);
        float iconeWidth = sizePoint.x / fraction;
        boolean isTablette = getResources().getBoolean(R.bool.isTabletInLandscapeMode);
        return isTablette ? iconeWidth / 2 : iconeWidth;
    }

    /**
     * Uses exact, case-sensitive equals. The rename path upper-cases the typed name first, so a
     * stored name matches only if it is written the same way in capitals.
     */
    private boolean hasPlayerNamed(String name) {
        if(players != null) {
            for(Player player : players) {
                if (player.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a plain Dialog, so the whole look comes from the layout set below.
        final Dialog alertDialog = new Dialog(getActivity());
        if(alertDialog.getWindow() != null) {
            // The no-title feature is requested before setContentView is called.
            alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // With both calls, neither an outside touch nor the back key closes the dialog; only the
        // buttons dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        // These four types get a single button and are left out of the negative-button setup
        // below.
        if (dialogType.equals("INFO") || dialogType.equals("INFO_ZAP") ||
                dialogType.equals("INFO_PENALITE") || dialogType.equals("ELIMINATION")) {
            alertDialog.setContentView(R.layout.alert_dialog_one_button);
        } else if (dialogType.equals("PREF")) {
            alertDialog.setContentView(R.layout.alert_dialog_two_buttons_with_editext);

        } else if (dialogType.equals("CHOIX_ORDRE_JEU") || dialogType.equals("CHOIX_ORDRE_JEU_FIN_MANCHE")) {
            int layout = R.layout.alert_dialog_one_button_with_checkbox_group;
            // The layout without the random option is used only when both flags are true;
            // withoutRandom alone changes nothing.
            if(withoutRandom && teamMode) {
                layout = R.layout.alert_dialog_one_button_with_checkbox_group_whitout_random;
            }
            alertDialog.setContentView(layout);
        } else if (dialogType.equals("CHOIX_ASSOCIATION_PHOTO")){
            alertDialog.setContentView(R.layout.alert_dialog_one_button_with_checkbox_group_choix_association);
        } else if (dialogType.equals("CHANGER_PSEUDO")) {
            alertDialog.setContentView(R.layout.alert_dialog_two_buttons_with_editext_for_changing_name);
        } else if (dialogType.equals("CHANGER_SCORE")) {
            alertDialog.setContentView(R.layout.alert_dialog_confirm_changing_score);
            // The listener is attached here because only this layout contains the checkbox.
            confirmScoreCheckBox = alertDialog.findViewById(R.id.checkBoxDontShowConfirmScoreAgain);
            confirmScoreCheckBox.setOnCheckedChangeListener(this);
        } else {
            alertDialog.setContentView(R.layout.alert_dialog_two_buttons);
        }
        alertDialog.show();

        // Every layout chosen above must contain the icon, title, message and positive button ids,
        // because they are used below without null checks.
        ImageView icone = alertDialog.findViewById(R.id.icon);
        if(dialogType.equals("SUPPRESSION_JOUEUR") ||
                dialogType.equals("CHANGER_PSEUDO") || dialogType.equals("CHANGER_SCORE")) {
            // Makes a square icon one fifth of the screen width, for example 216 by 216 pixels on
            // a 1080-pixel-wide screen.
            int size = (int)getScreenFraction(5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            icone.setLayoutParams(params);
            // A player with no photo keeps whatever image the layout gives the icon.
            if (player.getPhoto() != null) {
                // If decoding or rounding throws, the exception is logged and the same bytes are
                // decoded again and shown unrounded.
                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(player.getPhoto(), 0, player.getPhoto().length);
                    icone.setImageBitmap(BitmapUtils.getRoundedBitmap(
                            bitmap));
                }catch (Exception e) {
                    Log.i("BUG ROUNDED IMAGE", e.getMessage(), e);
                    icone.setImageBitmap(BitmapFactory.decodeByteArray(player.getPhoto(), 0, player.getPhoto().length));
                    }
                }
        } else {
            icone.setImageResource(iconRes);
        }

        TextView textViewTitle = alertDialog.findViewById(R.id.alertTitle);
        textViewTitle.setText(title);

        TextView textViewMessage = alertDialog.findViewById(R.id.message);;
        // The five leading spaces are placeholders for the VOTE stars; in other types they only
        // make a blank first line above the message.
        SpannableString str = new SpannableString("     " + "\n" + message);
        if(dialogType.equals("VOTE")) {
            Drawable d = getResources().getDrawable(android.R.drawable.star_big_on);
            // Bounds must be set before use, or the ImageSpan has no area to draw the star in.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan imageSpan1 = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            ImageSpan imageSpan2 = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            ImageSpan imageSpan3 = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            ImageSpan imageSpan4 = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            ImageSpan imageSpan5 = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

            // Each star span covers one of the five leading spaces.
            str.setSpan(imageSpan1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(imageSpan2, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(imageSpan3, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(imageSpan4, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(imageSpan5, 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        }
        textViewMessage.setText(str);

        // The negative button is wired only for types outside this list.
        if (!dialogType.equals("INFO") && !dialogType.equals("INFO_ZAP") &&
                !dialogType.equals("INFO_PENALITE") &&
                !dialogType.equals("CHOIX_ORDRE_JEU") &&
                !dialogType.equals("CHOIX_ORDRE_JEU_FIN_MANCHE") &&
                !dialogType.equals("ELIMINATION")) {
            Button btnNegative = alertDialog.findViewById(R.id.buttonAlertDialogNeg);
            if (dialogType.equals("VOTE")) {
                btnNegative.setText(getString(R.string.later));
            } else if (dialogType.equals("PAIEMENT")) {
                btnNegative.setText(getString(R.string.thanksMeLater));
            } else {
                // Types other than VOTE and PAIEMENT show the platform's Cancel label.
                btnNegative.setText(android.R.string.cancel);
            }
            // Cancel only dismisses, except that a deletion also asks SaisieJoueurs to reset its
            // delete button.
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogType.equals("SUPPRESSION_JOUEUR")) {
                        ((SaisieJoueurs) getActivity()).resetDeleteButton();
                    }
                    dismiss();
                }
            });


        }
        // Every type labels and wires the positive button, including those with a single button.
        Button btnPositive = alertDialog.findViewById(R.id.buttonAlertDialogPos);
        if (dialogType.equals("VOTE")) {
            btnPositive.setText(getString(R.string.rateItNow));
        } else if (dialogType.equals("PAIEMENT")) {
            btnPositive.setText(getString(R.string.thanksMeYes));
        } else {
            // Types other than VOTE and PAIEMENT show the platform's Yes label.
            btnPositive.setText(android.R.string.yes);
        }
        // Runs the action for the current type, then dismisses unless a rename check cleared the
        // dismiss flag.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open when the new name is rejected
                boolean dismiss = true;
                if (dialogType.equals("SUPPRESSION_JOUEUR")) {
                    // Deletion goes through the repository, which reports back to playerListener.
                    ScoreRepository.getInstance(getActivity().getApplicationContext()).deletePlayer(playerListener, player);
                } else if (dialogType.equals("CHANGER_SCORE")) {
                    ((FragmentPartie) getTargetFragment()).submitScore(score);
                } else if (dialogType.equals("ANNULER_DERNIER_COUP")) {
                    // teamMode selects whether a team round or a player round is restored.
                    if (teamMode) {
                        ((FragmentPartie) getTargetFragment()).restoreLastTeamRound();
                    } else {
                        ((FragmentPartie) getTargetFragment()).restoreLastPlayerRound();
                    }
                } else if (dialogType.equals("ELIMINATION")) {
                    ((FragmentPartie) getTargetFragment()).nextTurn(false);
                } else if (dialogType.equals("PREF")) {
                    EditText prefEditText = alertDialog.findViewById(R.id.prefData);
                    // The text is passed through unchanged, so an empty entry is saved as well.
                    String nameText = prefEditText.getText().toString();
                    ((FragmentMesPreferences)getTargetFragment()).savePreference(prefKey, nameText);
                } else if (dialogType.equals("CHOIX_ORDRE_JEU")) {
                    RadioGroup orderType = alertDialog.findViewById(R.id.choixOrdreJeu);
                    RadioButton chosen = orderType.findViewById(orderType.getCheckedRadioButtonId());
                    // indexOfChild counts every child of the group, so any view other than a radio
                    // button placed ahead of the chosen button raises the index passed as the
                    // order choice.
                    int index = orderType.indexOfChild(chosen);
                    ((FragmentFin) getTargetFragment()).startNewGame(index);
                } else if (dialogType.equals("CHOIX_ORDRE_JEU_FIN_MANCHE")) {
                    RadioGroup orderType = alertDialog.findViewById(R.id.choixOrdreJeu);
                    RadioButton chosen = orderType.findViewById(orderType.getCheckedRadioButtonId());
                    // Same reading as above, but the result goes to the FinManche activity rather
                    // than to a target fragment.
                    int index = orderType.indexOfChild(chosen);
                    ((FinManche) getContext()).startNextGame(index);
                } else if (dialogType.equals("CHOIX_ASSOCIATION_PHOTO")) {
                    RadioGroup associationType = alertDialog.findViewById(R.id.choixAssociation);
                    RadioButton chosen = associationType.findViewById(associationType.getCheckedRadioButtonId());
                    // The position of the checked button selects the photo source in
                    // SaisieJoueurs.
                    int index = associationType.indexOfChild(chosen);
                    ((SaisieJoueurs) getActivity()).onPhotoSourceChosen(index);
                } else if (dialogType.equals("VOTE")) {
                    // Opens the store listing for this app's own package, then tells MainActivity
                    // to stop offering the vote prompt.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    getActivity().startActivity(intent);
                    ((MainActivity)getActivity()).disableVoteDialog();
                } else if (dialogType.equals("RESET_ALL_STATS")) {
                    ((FragmentStatistiquesAllJoueurs) getTargetFragment()).resetAllPlayerStats();
                } else if (dialogType.equals("QUITTER_PARTIE")) {
                    ((PartieActivity)getContext()).defaultBackPressed();
                } else if (dialogType.equals("INFO_ZAP")) {
                    ((FragmentPartie) getTargetFragment()).nextTurn(true);
                } else if (dialogType.equals("INFO_PENALITE")) {
                    ((FragmentPartie) getTargetFragment()).resumeAfterPenalty();
                } else if (dialogType.equals("CHANGER_PSEUDO")) {
                    EditText nameEditText = alertDialog.findViewById(R.id.tvNewPseudo);
                    Locale locale = Locale.getDefault();
                    // Upper-cases with the default locale before the duplicate check, so typing
                    // "paul" is checked and saved as "PAUL".
                    String name = nameEditText.getText().toString().toUpperCase(locale);
                    Toast toast;
                    // A taken name shows a formatted toast and keeps the dialog open for another
                    // try.
                    if(hasPlayerNamed(name)) {
                        String patternMsg = getString(R.string.playerAlreadyExistingInDataBase);
                        dismiss = false;
                        String msg = String.format(patternMsg, name);
                        toast = Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else if (name.length() > 0) {
                        if (dialogType.equals("CHANGER_PSEUDO")) {
                            // Changes the player object in place before passing it to updatePlayer
                            // with false.
                            player.setName(name);
                            ScoreRepository.getInstance(getActivity().getApplicationContext()).updatePlayer(playerListener, player,
                                    false);
                        }
                    } else {
                        // An empty name also keeps the dialog open, with a toast asking for at
                        // least one letter.
                        dismiss = false;
                        String msg = getString(R.string.playerNameMustHaveMinimumOneLetter);
                        toast = Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else if (dialogType.equals("PAIEMENT")) {
                    // Opens a web page in an external viewer, after which the dialog is dismissed
                    // like the others.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://payments.example/donate"));
                    startActivity(intent);
                }

                if(dismiss) {
                    dismiss();
                }
            }
        });

        // Keeps the fragment instance across configuration changes; onDestroyView clears the
        // dismiss message to match.
        setRetainInstance(true);
        return alertDialog;
    }

    /**
     * Saves the inverse of the checkbox, so ticking it stores false under
     * CONFIRMATION_CHANGEMENT_SCORE and unticking it stores true; apply writes in the background.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = preferences.edit();
        // Ignores any other button, since only the score checkbox is registered.
        if(buttonView == confirmScoreCheckBox) {
            editor.putBoolean("CONFIRMATION_CHANGEMENT_SCORE", !isChecked);
            editor.apply();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the dismiss message of a retained dialog
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        // Clearing the message must come before the superclass call.
        super.onDestroyView();
    }
}
