package com.ck.molkky.export;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ck.molkky.R;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Scorable;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScoreExporter {

    /**
     * Builds one column per scorable in a new timestamped .xls file in the FinnishPins folder of
     * external storage. Nothing is written if that folder cannot be created, and write errors are
     * only logged.
     */
    public void exportScoreSheet(Context context, List<Scorable> scorables, GameState gameState) {
        // The name has one-second resolution, so two exports in the same second get the same file
        // name.
        String dateFeuille = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
        String nomFeuille = "Score_" + dateFeuille + ".xls";
        File exRoot = Environment.getExternalStorageDirectory();
        File molkkyDir = new File(exRoot.getAbsolutePath() + "/FinnishPins");

        boolean success = true;
        if (!molkkyDir.isDirectory()) {
            success = molkkyDir.mkdirs();
        }
        if (success) {
            File outputFile = new File(molkkyDir,nomFeuille);

            // Démarrage de l'écriture
            WritableWorkbook workbook;
            WorkbookSettings opt = new WorkbookSettings();
            opt.setLocale(Locale.getDefault());
            try {
                workbook = Workbook.createWorkbook(outputFile, opt);
                jxl.write.WritableSheet feuille1 = workbook.createSheet("MolkkyScorer" + dateFeuille, 0);

                CellView autosizeView = new CellView();
                autosizeView.setAutosize(true);

                WritableCellFormat format = new WritableCellFormat();
                format.setAlignment(jxl.format.Alignment.CENTRE);

                WritableCellFormat formatTitre = new WritableCellFormat();
                formatTitre.setAlignment(jxl.format.Alignment.CENTRE);
                WritableFont police = new WritableFont(WritableFont.ARIAL, 16);
                police.setBoldStyle(WritableFont.BOLD);
                formatTitre.setFont(police);

                int lastCol = 0;
                int rowEnd = 0;
                // col is the current column, one per scorable. lastCol keeps the last column used.
                int col = 0;

                for (Scorable playerOrTeam : scorables) {
                    int row = 0;
                    // Row 0 holds the title. A team also writes its members in row 1, so its
                    // hits start at row 2, while a player's start at row 1.
                    if (playerOrTeam instanceof Team) {
                        Team team = (Team) playerOrTeam;

                        // Titre
                        feuille1.addCell(new Label(col, 0, context.getString(R.string.labelHeaderTeam) +" "+ team.getId(), formatTitre));

                        // Membres de l'équipe
                        StringBuilder teamName = new StringBuilder();
                        for (Player player : team.getPlayers()) {
                            teamName.append(player.getName()).append(" ");
                        }
                        feuille1.addCell(new Label(col, ++row, teamName.toString(), format));
                    } else if (playerOrTeam instanceof Player) {
                        Player player = (Player) playerOrTeam;
                        // Titre
                        feuille1.addCell(new Label(col, 0, player.getName(), formatTitre));
                    }

                    row++;
                    int resultatCourant = 0;
                    int missStreak = 0;
                    // Tokens other than V, Z, P, X and R must be integers, because the
                    // NumberFormatException from parseInt is not caught here. Z changes nothing
                    // and takes no row.
                    for (String hit : playerOrTeam.getHits()) {
                        if ("V".equals(hit) || "Z".equals(hit) || "P".equals(hit) || "X".equals(hit) || "R".equals(hit)) {
                            if ("X".equals(hit)) {
                                missStreak++;
                                // Consecutive X tokens are labelled X, XX, XXX, then 4X, 5X and so
                                // on. When the count reaches getMissLimit the label is OUT
                                // instead, e.g. the third X with a miss limit of 3.
                                String value = missStreak != 1 ? (missStreak == 2 ? "XX" :
                                        (missStreak == 3 ? "XXX" : missStreak + "X")) : "X";
                                value = missStreak == gameState.getMissLimit() ? "OUT" : value;

                                feuille1.addCell(new Label(col, row, value, format));
                                row++;
                            } else if ("P".equals(hit)) {
                                // A running score below getPallier drops to 0, otherwise it
                                // becomes exactly getPallier. E.g. with 25: a score of 30
                                // becomes 25, a score of 10 becomes 0.
                                resultatCourant = resultatCourant < gameState.getPallier() ?
                                        0 : gameState.getPallier();
                            } else if ("V".equals(hit)) {
                                // Same rule as P, except that with the reset-to-zero flag the
                                // score always becomes 0.
                                resultatCourant = gameState.getFlags().isPallierZap() ? 0 :
                                        (resultatCourant < gameState.getPallier() ?
                                                0 : gameState.getPallier());
                            } else if ("R".equals(hit)) {
                                resultatCourant = 0;
                            }
                        } else {
                            // Only numeric tokens add to the running score, and each takes one
                            // row.
                            resultatCourant += Integer.parseInt(hit);

                            feuille1.addCell(new jxl.write.Number(col, row, resultatCourant, format));

                            // A numeric throw ends the X streak unless elimination is absolute, in
                            // which case the count carries on.
                            missStreak = gameState.isAbsoluteElimination() ? missStreak : 0;

                            row++;
                        }
                        // row is incremented after every write, so rowEnd ends one past the last
                        // written row, the first row no hit occupies.
                        if (row > rowEnd) rowEnd = row;
                    }
                    feuille1.setColumnView(col, autosizeView);
                    if (col > lastCol) lastCol = col;
                    col++;
                }

                //x,y,x2,y2
                feuille1.mergeCells(0, rowEnd, lastCol, rowEnd);

                //Ajout de l'adresse du Google Play
                URL url = new URL("https://play.google.com/store/apps/details?id=com.ck.molkky");
                jxl.write.WritableHyperlink lowerUrl = new jxl.write.WritableHyperlink(0, rowEnd, url);
                feuille1.addHyperlink(lowerUrl);

                Label copyright = new Label(0, rowEnd, "Molkky Scorer©", formatTitre);
                feuille1.addCell(copyright);

                workbook.write();

                workbook.close();

            } catch (RowsExceededException ex) {
                Log.e("NBR LIGNE MAX ATTEINTE", ex.getMessage(), ex);
            } catch (WriteException e) {
                Log.e("ERR ECRITURE VERS EXCEL", e.getMessage(), e);
            } catch (IOException e) {
                Log.e("ERR OUVERTURE/FERMETURE", e.getMessage(), e);
            }
        }
    }
}
