/*
 * Shows a dismissable popup at the start of a turn with the current player's name, photo, score,
 * points left to the target score, position and recent throws, and in the zap variant the three
 * players who zapped them most. newInstance stores a GameState in the arguments, and
 * onCreateDialog fills the whole layout from it once. onStart then sizes the window: full width,
 * or half the screen width when the host's stats panel is visible beside it. Each toggle of the
 * "don't show again" checkbox writes the POPUP_JOUEUR_SUIVANT boolean to the default shared
 * preferences.
 */
package com.ck.molkky;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;
import com.ck.molkky.model2.Standing;
import com.ck.molkky.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Dialog pour afficher les scores des joueurs au début
 * de leur tour
 */
public class NextPlayerDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

	
	/**
	 * CheckBox pour ne plus voir le message
	 */
	private  CheckBox dontShowAgainCheckBox;
	
	
	/**
	 * Obtient la largeur de la popup
	 * @return int la largeur
	 */
	private int getPopupWidth (){
		// Width in pixels is half the screen width, or a third of the screen height on a tablet in
		// landscape; e.g. a 1080x1920 phone gives 540, and a 2560x1600 tablet in landscape gives
		// 533. The current player's photo uses it as a square side, and the tormentor photos use a
		// third of it.
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int width = (int) (size.x/ 2.000f);
		if (getResources().getBoolean(R.bool.isTabletInLandscapeMode))
			width = size.y / 3;
		return width ;
		
	}
	
	public static NextPlayerDialogFragment newInstance(GameState partie) {
		NextPlayerDialogFragment mFragment = new NextPlayerDialogFragment();
		Bundle params = new Bundle();
		// Stored under PARAMS_PARTIE, the key onCreateDialog reads back, so GameState has to be
		// Serializable.
		params.putSerializable("PARAMS_PARTIE", partie);
		mFragment.setArguments(params);
		
		return mFragment;
	}
	
	@Override
	public void onStart() {
	    super.onStart();

	    // safety check
	    Window window = getDialog().getWindow();
	    if (window != null) {
	        // Default size is full width and content height; the split-view check below can narrow
	        // it.
	        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        window.setGravity(Gravity.CENTER);
	        View statsjoueur = getActivity().findViewById(R.id.layoutFragmentStats);
			boolean enModeSplitView = false;
			// The host activity's stats panel being present and visible is what marks the split
			// view.
			if (statsjoueur != null && statsjoueur.getVisibility() == View.VISIBLE) {

				enModeSplitView = true;
			}
	        if(enModeSplitView){
	        	Display display = getActivity().getWindowManager().getDefaultDisplay(); 
	    		Point size = new Point();
	    		display.getSize(size);
	    		// In split view the dialog takes half the screen width, e.g. 960 pixels on a
	    		// 1920-wide screen.
	    		int width = (int) (size.x/ 2.000f);
	         window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT); 
	        }
	    }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// On met le layout dans une dialog

		Dialog dialog = new Dialog(getActivity());
		if (dialog.getWindow() != null) {
			// requestFeature has to run before setContentView below, or Android throws.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
		// Both a touch outside the dialog and the back key close it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.fragment_next_joueur);
		LinearLayout mainLayout = dialog.findViewById(R.id.mainLayout);
		TextView texteJoueurSuivant = dialog.findViewById(R.id.nextPlayerSentence); 
		ImageView photoJoueurSuivant = dialog.findViewById(R.id.nextPlayerPhoto);
		TextView scoreJoueur = dialog.findViewById(R.id.scoreJoueur);
		TextView pointRestant = dialog.findViewById(R.id.pointRestant);
		TextView posJoueur = dialog.findViewById(R.id.posJoueur);
		TextView labelBourreaux = dialog.findViewById(R.id.labelBourreaux);
		LinearLayout layoutBourreaux = dialog.findViewById(R.id.layoutBourreaux);
		ImageView ivPhoto1 = dialog.findViewById(R.id.ivPhoto1);
		TextView tvPseudo1 = dialog.findViewById(R.id.tvPseudo1);
		TextView tvNombreDeFois1 = dialog.findViewById(R.id.tvNombreDeFois1);
		ImageView ivPhoto2 = dialog.findViewById(R.id.ivPhoto2);
		TextView tvPseudo2 = dialog.findViewById(R.id.tvPseudo2);
		TextView tvNombreDeFois2 = dialog.findViewById(R.id.tvNombreDeFois2);
		ImageView ivPhoto3 = dialog.findViewById(R.id.ivPhoto3);
		TextView tvPseudo3 = dialog.findViewById(R.id.tvPseudo3);
		TextView tvNombreDeFois3 = dialog.findViewById(R.id.tvNombreDeFois3);
		View dividerBellowBourreaux = dialog.findViewById(R.id.dividerBellowBourreaux);
		TextView labelcoupsJoueur = dialog.findViewById(R.id.labelcoupsJoueur);
		TextView coupsJoueur = dialog.findViewById(R.id.coupsJoueur);

		dontShowAgainCheckBox = dialog.findViewById(R.id.checkBoxDontShowNextPlayerAgain);
		// The listener is attached before the arguments are read, so the checkbox works even when
		// no game state was passed.
		dontShowAgainCheckBox.setOnCheckedChangeListener(this);
		if (getArguments() != null)
		{
			GameState partie = (GameState) getArguments().getSerializable("PARAMS_PARTIE");
			// With no arguments or no game state, the layout is shown unfilled, without the
			// dismiss-on-touch listener.
			if (partie != null) {

				String joueurSuivantlbl = getString(R.string.nextPlayer);
				// The nextPlayer string is a format pattern with one slot for the player's name.
				texteJoueurSuivant.setText(String.format(joueurSuivantlbl, partie.getCurrentPlayer().getName()));
				int width = getPopupWidth();
				// Without a photo, the ImageView keeps the size and content given by the layout.
				if (partie.getCurrentPlayer().getPhoto() != null) {
					Bitmap photo =  BitmapFactory.decodeByteArray(partie.getCurrentPlayer().getPhoto(), 0, partie.getCurrentPlayer().getPhoto().length);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
					layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					photoJoueurSuivant.setLayoutParams(layoutParams);
					// If rounding throws, the error is logged and the plain square bitmap is shown
					// instead.
					try
					{
						photoJoueurSuivant.setImageBitmap(BitmapUtils.getRoundedBitmap(photo));
					} catch (Exception e) {
						Log.i("BUG ROUNDED IMAGE", e.getMessage(), e );
						photoJoueurSuivant.setImageBitmap(photo);
					}
				}


				int position=1;
				// In team mode, score and position come from the team list. The team
				// holding the current player's id gives the score, and its index + 1 gives the
				// position. If no team matches, the score stays 0 and the position stays 1.
				if (partie.isTeamMode()){
					int score=0;
					String scoreLabel = getString(R.string.score);
					for (Team team : partie.getTeams())
					{
						for (Player teamPlayer : team.getPlayers())
							if (partie.getCurrentPlayer().getId() == teamPlayer.getId()){
								position = partie.getTeams().indexOf(team) + 1;
								score = team.getScore();
							}
					}
					scoreJoueur.setText(String.format(scoreLabel, score));
					String resteLabel = getString(R.string.left);
					// Points left are the target minus the team score; e.g. a target of 50 and a
					// score of 38 show 12.
					pointRestant.setText(String.format(resteLabel, partie.getTargetScore()-score));

				}
				else {

					String scoreLabel = getString(R.string.score);
					scoreJoueur.setText(String.format(scoreLabel, partie.getCurrentPlayer().getPoints()));
					String resteLabel = getString(R.string.left);
					pointRestant.setText(String.format(resteLabel, partie.getTargetScore()-partie.getCurrentPlayer().getPoints()));
					// Solo position is the current player's index in the player list plus one,
					// found through indexOf and so through Player equality; an absent player would
					// give -1 and show 0.
					position = partie.getPlayers().indexOf(partie.getCurrentPlayer()) + 1;
				}
				String positionLblAbrv = getString(R.string.positionAbrev);
				posJoueur.setText(String.format(positionLblAbrv, position));
				if (partie.isZapVariant()){
					// The built-in no-photo drawable is encoded to PNG bytes so that empty slots
					// go through the same decodeByteArray path as real photos.
					Bitmap nophoto = ((BitmapDrawable)getResources().getDrawable(R.drawable.user_no_photo)).getBitmap();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					nophoto.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					byte[] byteArray = outputStream.toByteArray();
					
					List<Standing> stands = partie.getCurrentPlayer().getCareerStats().getTormentors();
					// Sorts the list returned by getTormentors in place, using Standing's natural
					// ordering.
					Collections.sort(stands);
					String killer1Name = "------";
					String killer2Name = "------";
					String killer3Name = "------";
					byte[] killer1Photo = byteArray;
					byte[] killer2Photo = byteArray;
					byte[] killer3Photo = byteArray;
					int zapCount1 = 0;
					int zapCount2 = 0;
					int zapCount3 = 0;
					// Up to three tormentors are filled in; slots without one keep "------", a
					// count of 0 and the placeholder photo. E.g. with two tormentors, only the
					// last slot stays empty.
					if (stands.size() > 2)
					{
						killer1Name = stands.get(0).getName();
						killer2Name= stands.get(1).getName();
						killer3Name= stands.get(2).getName();
						zapCount1 = stands.get(0).getZapCount();
						zapCount2= stands.get(1).getZapCount();
						zapCount3 = stands.get(2).getZapCount();
						killer1Photo = stands.get(0).getPhoto();
						killer2Photo = stands.get(1).getPhoto();
						killer3Photo = stands.get(2).getPhoto();
					}
					else if (stands.size() > 1){
						killer1Name = stands.get(0).getName();
						killer2Name= stands.get(1).getName();
						zapCount1 = stands.get(0).getZapCount();
						zapCount2 = stands.get(1).getZapCount();
						killer1Photo = stands.get(0).getPhoto();
						killer2Photo = stands.get(1).getPhoto();
					}
					else if (stands.size() == 1){
						killer1Name = stands.get(0).getName();
						zapCount1 = stands.get(0).getZapCount();
						killer1Photo = stands.get(0).getPhoto();
					}
					// Each tormentor photo is a square a third of the popup width, e.g. 180 for a
					// 540 width; every view gets its own LayoutParams object.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width/3, width/3);

					ivPhoto1.setLayoutParams(layoutParams);
					layoutParams = new LinearLayout.LayoutParams(width/3, width/3);

					ivPhoto2.setLayoutParams(layoutParams);
					layoutParams = new LinearLayout.LayoutParams(width/3, width/3);

					ivPhoto3.setLayoutParams(layoutParams);
					Bitmap photo;
					try {
						// The slots are filled in reverse: the third sorted entry goes into the
						// first slot and the first entry into the third.
						photo = BitmapUtils.getRoundedBitmap(BitmapFactory.decodeByteArray(killer3Photo, 0, killer3Photo.length));

					}
					catch (Exception e) {
						photo = BitmapFactory.decodeByteArray(killer3Photo, 0, killer3Photo.length);
					}
					ivPhoto1.setImageBitmap(photo);
					tvPseudo1.setText(killer3Name);
					tvNombreDeFois1.setText(String.format(getString(R.string.time), zapCount3));

					try {
						photo = BitmapUtils.getRoundedBitmap(BitmapFactory.decodeByteArray(killer2Photo, 0, killer2Photo.length));

					}
					catch (Exception e) {
						photo = BitmapFactory.decodeByteArray(killer2Photo, 0, killer2Photo.length);
					}
					ivPhoto2.setImageBitmap(photo);
					tvPseudo2.setText(killer2Name);
					tvNombreDeFois2.setText(String.format(getString(R.string.time), zapCount2));

					try {
						photo = BitmapUtils.getRoundedBitmap(BitmapFactory.decodeByteArray(killer1Photo, 0, killer1Photo.length));

					}
					catch (Exception e) {
						photo = BitmapFactory.decodeByteArray(killer1Photo, 0, killer1Photo.length);
					}
					ivPhoto3.setImageBitmap(photo);
					tvPseudo3.setText(killer1Name);
					tvNombreDeFois3.setText(String.format(getString(R.string.time), zapCount1));



				}
				else {
					// Outside the zap variant, the tormentor label, row and divider are hidden.
					labelBourreaux.setVisibility(View.GONE);
					layoutBourreaux.setVisibility(View.GONE);
					dividerBellowBourreaux.setVisibility(View.GONE);

				}

				//coups joueur
				SpannableString span;
				// Throws are joined after ": " with "|" between them; e.g. hits X, 7, 12 give ":
				// X|7|12", with X and 12 highlighted.
				if(partie.getCurrentPlayer().getHits() != null && !partie.getCurrentPlayer().getHits().isEmpty() ){
					Spanned throwsText =new SpannableString("");
					for (String coup : partie.getCurrentPlayer().getHits()) {
						span = new SpannableString(coup);
						Context c = getActivity();
						BackgroundColorSpan bksp;
						// X, 12, P and Z or V each get their own background colour; any other
						// value stays unhighlighted.
						if ("X".equals(coup)){
							bksp = new BackgroundColorSpan(c.getResources().getColor(R.color.CouleurCoupsJoueurXBackground));
							span.setSpan(bksp, 0, coup.length(),0);
						}
						else if ("12".equals(coup)){
							bksp = new BackgroundColorSpan(c.getResources().getColor(R.color.CouleurCoupsJoueur12Background));
							span.setSpan(bksp, 0, coup.length(),0);
						}
						else if ("P".equals(coup)){
							bksp = new BackgroundColorSpan(c.getResources().getColor(R.color.CouleurCoupsJoueurPBackground));
							span.setSpan(bksp, 0, coup.length(),0);
						}
						else if ("Z".equals(coup) || "V".equals(coup)){
							bksp = new BackgroundColorSpan(c.getResources().getColor(R.color.CouleurCoupsJoueurZBackground));
							span.setSpan(bksp, 0, coup.length(),0);
						}

						// The text is empty only before the first throw, which is why it decides
						// between the ": " prefix and the "|" separator.
						if (throwsText.length() == 0)
							throwsText = (Spanned) TextUtils.concat(": ", span);
						else
							throwsText = (Spanned) TextUtils.concat(throwsText, "|", span);
					}
					coupsJoueur.setText(throwsText);
				}
				else
					labelcoupsJoueur.setVisibility(View.GONE);
				// Any touch on the main layout closes the dialog; returning false leaves the event
				// unconsumed.
				mainLayout.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						dismiss();
						return false;
					}
				});

			}
		}
		return dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Checking stores false and unchecking stores true under POPUP_JOUEUR_SUIVANT; apply
		// writes in the background while commit writes at once.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		if (buttonView == dontShowAgainCheckBox)
		{
			if (isChecked) {
				// on sauve les préférences
				editor.putBoolean("POPUP_JOUEUR_SUIVANT", false);
				editor.apply();
			}
			else {
				editor.putBoolean("POPUP_JOUEUR_SUIVANT", true);
				editor.commit();

			}
		}

	}



}
