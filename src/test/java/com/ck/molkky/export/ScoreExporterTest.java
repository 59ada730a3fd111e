/*
 * Exports a two-player score sheet and reads the written workbook back with jxl. exportScoreSheet
 * is expected to write a single file into FinnishPins on external storage, with one column per
 * player: the name in row 0, then a row per throw showing the running score, where each successive
 * miss adds an X.
 */
package com.ck.molkky.export;

import static org.junit.Assert.assertEquals;

import android.os.Environment;


import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Scorable;
import com.ck.molkky.model2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ScoreExporterTest {

    /**
     * Only the name and the hits are set. Hits are the recorded throws as text, with "X" a miss
     * and "P" handled as noted further down.
     */
    private static Player player(String name, String... hits) {
        Player player = new Player();
        player.setName(name);
        player.setHits(new ArrayList<>(Arrays.asList(hits)));
        return player;
    }

    @Test
    public void exportScoreSheetWritesOneColumnPerPlayerWithRunningScores() throws Exception {
        GameState game = new GameState();
        // BOB's three misses before "P" never appear together. His score of 0 is below the pallier
        // of 25 when "P" comes.
        game.setMissLimit(3);
        game.setPallier(25);
        List<Scorable> players = new ArrayList<>();
        players.add(player("ANNA", "5", "X", "7"));
        players.add(player("BOB", "X", "X", "P", "3"));

        new ScoreExporter().exportScoreSheet(RuntimeEnvironment.getApplication(), players, game);

        File[] files = new File(Environment.getExternalStorageDirectory(), "FinnishPins").listFiles();
        assertEquals(1, files.length);
        Workbook workbook = Workbook.getWorkbook(files[0]);
        Sheet sheet = workbook.getSheet(0);
        assertEquals("ANNA", sheet.getCell(0, 0).getContents());
        assertEquals("5", sheet.getCell(0, 1).getContents());
        assertEquals("X", sheet.getCell(0, 2).getContents());
        // 5, then a miss keeps it at 5, then 7 gives 12.
        assertEquals("12", sheet.getCell(0, 3).getContents());
        assertEquals("BOB", sheet.getCell(1, 0).getContents());
        assertEquals("X", sheet.getCell(1, 1).getContents());
        // Two misses in a row show as XX.
        assertEquals("XX", sheet.getCell(1, 2).getContents());
        // P sends the score below the pallier back to 0, without a column of its own.
        assertEquals("3", sheet.getCell(1, 3).getContents());
        workbook.close();
    }
}
