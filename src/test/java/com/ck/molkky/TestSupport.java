package com.ck.molkky;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ck.molkky.database.MolkkyScorerDatabase;
import com.ck.molkky.database.ScoreRepository;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the app keeps its database and repository in static fields, which outlive a
 * Robolectric test, and its database work runs on RxJava's io threads, with results posted to the
 * main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Closes the database of the previous test and drops the singletons that hold it. */
    public static void resetDatabase() throws Exception {
        Field db = MolkkyScorerDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        MolkkyScorerDatabase open = (MolkkyScorerDatabase) db.get(null);
        if (open != null) {
            open.close();
        }
        db.set(null, null);
        Field repository = ScoreRepository.class.getDeclaredField("instance");
        repository.setAccessible(true);
        repository.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 5 s");
            }
            Thread.sleep(10);
        }
    }

    /** The number of rows in a table of the app's database. */
    public static long count(String table) {
        Cursor c = MolkkyScorerDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getOpenHelper().getReadableDatabase().query("SELECT COUNT(*) FROM " + table);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    /** A player's photo as the app stores it: a PNG of one colour. */
    public static byte[] photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
