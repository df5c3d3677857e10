/*
 * Reads a whole text asset from the "text/" folder into one string, keeping line structure by
 * appending a newline after every line. The nested streams are closed inner to outer with Kotlin's
 * closeFinally. Any failure, including a missing asset, reaches the caller unchecked through
 * sneakyThrow.
 */
package app.firmware.local;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.io.CloseableKt;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * Responsible for loading a text asset from the app's asset folder.
 */
public final class TextAssetReader {
   private final Context context;

   public TextAssetReader(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
   }

   public final String readTextAsset(String filename) {
      try {
         Intrinsics.checkNotNullParameter(filename, "filename");
         String message = "firmware info:" + filename;
         Logger.debug(message);
         AssetManager assetManager = this.context.getAssets();
         // The name is resolved under "text/", so callers pass only the file name; for example,
         // "notice.txt" opens "text/notice.txt". open throws IOException when the asset is absent.
         InputStream inputStream = assetManager.open("text/" + filename);
         Throwable streamError = null;

         String result;
         try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            Throwable readerError = null;

            try {
               BufferedReader reader = new BufferedReader(inputStreamReader);
               Throwable bufferedReaderError = null;

               try {
                  String text = "";
                  String line = "";
                  // Every line, including the last, gets a trailing newline: lines "a" and "b"
                  // yield "a\nb\n", and an empty asset yields "". An IllegalStateException stops
                  // reading and returns what was collected.
                  while (line != null) {
                     try {
                        line = reader.readLine();
                        if (line != null) {
                           text = text + line + "\n";
                        }
                     } catch (IllegalStateException e) {
                        String err = e.toString();
                        Logger.error(err);
                        break;
                     }
                  }
                  result = text;
               } catch (Throwable e) {
                  bufferedReaderError = e;
                  throw e;
               } finally {
                  // A close failure is added as suppressed to an error already in flight;
                  // otherwise it is thrown.
                  CloseableKt.closeFinally(reader, bufferedReaderError);
               }
            } catch (Throwable e) {
               readerError = e;
               throw e;
            } finally {
               CloseableKt.closeFinally(inputStreamReader, readerError);
            }
         } catch (Throwable e) {
            streamError = e;
            throw e;
         } finally {
            CloseableKt.closeFinally(inputStream, streamError);
         }

         return result;
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
