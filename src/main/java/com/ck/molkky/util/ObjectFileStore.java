package com.ck.molkky.util;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Classe permettant de stocker les objets fichiers
 *
 */
public class ObjectFileStore {

  /**
   * Charge un objet depuis un fichier
   *
   * @param context  fenêtre d'affichage
   * @param fileName nom du fichier objet
   * @return l'objet chargé depuis le fichier
   */
  public static Object loadObject(Context context, String fileName) {
    // Returns null when the file is missing, unreadable or holds an unknown class; errors are only
    // logged.
    FileInputStream fis = null;
    ObjectInputStream in = null;
    Object object = null;
    try {
      fis = context.getApplicationContext().openFileInput(fileName);
      in = new ObjectInputStream(fis);
      object = in.readObject();
    } catch (FileNotFoundException e) {
      Log.e("ERROR FILE NOT FOUND", e.getMessage(), e);
    } catch (IOException e) {
      Log.e("ERROR OPEN FILE", e.getMessage(), e);
    } catch (ClassNotFoundException e) {
      Log.e("ERROR READING FILE", e.getMessage(), e);
    } finally {
      // in stays null if the ObjectInputStream constructor fails reading the stream header, so fis
      // is closed on its own below.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Log.e(e.getMessage(), e.getMessage());
        }
      }
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          Log.e(e.getMessage(), e.getMessage());
        }
      }
    }

    return object;
  }

  /**
   * Sauvegarde un objet dans un fichier
   *
   * @param context  fenêtre d'affichage
   * @param object   objet à sauvegarder
   * @param fileName nom du fichier objet
   */
  public static void saveObject(Context context, Object object, String fileName) {
    // Failures are only logged; the method returns normally whether or not the object was written.
    FileOutputStream fos = null;
    ObjectOutputStream out = null;
    try {
      // MODE_PRIVATE replaces any existing file of that name in the app's private storage.
      fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
      out = new ObjectOutputStream(fos);
      out.writeObject(object);
      fos.getFD().sync();
    } catch (IOException e) {
      Log.e("ERREUR OUVERTURE FILE", e.getMessage(), e);
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          Log.e(e.getMessage(), e.getMessage());
        }
      }
      // Closing out also closes fos; this close matters when out was never created.
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          Log.e(e.getMessage(), e.getMessage());
        }
      }
    }
  }
}
