/*
 * Loads the list of firmware updates bundled as a JSON asset. loadUpdates picks one of three file
 * names under the "json/" asset folder and asks assetExists whether that name appears in the
 * folder listing. Only then does it open, read and parse the file with a Moshi instance built
 * around SafeJsonAdapterFactory. A missing file yields an empty list rather than an error, while
 * read and parse failures reach the caller unchecked through sneakyThrow.
 */
package app.firmware.local;

import android.content.Context;
import android.content.res.AssetManager;

import com.squareup.moshi.Moshi;

import io.toio.android.update.infra.repository.datasource.local.entity.UpdatesJson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import app.core.BuildFlavor;

import kotlin.io.CloseableKt;

import kotlin.collections.CollectionsKt;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class FirmwareInfoAssetReader {
   private final Context context;

   public FirmwareInfoAssetReader(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
   }

   /**
    * Lists the "json/" folder and compares each entry to fileName by exact match, so fileName must
    * be the bare name without the folder prefix. An IOException from the listing is logged and
    * treated as not found.
    */
   private final boolean assetExists(Context context, String fileName) {
      AssetManager assetManager = context.getAssets();
      String[] array;
      try {
         array = assetManager.list("json/");
         Intrinsics.checkNotNull(array);

         for (String assetName : array) {
            String message = "checkAssetFileExists " + assetName;
            Logger.debug(message);
            if (Intrinsics.areEqual(assetName, fileName)) {
               return true;
            }
         }
      } catch (IOException exception) {
         Logger.error(exception.toString());
      }

      return false;
   }

   public final List loadUpdates() {
      try {
         AssetManager assetManager = this.context.getAssets();
         String fileName;
         // The constant "production" is compared with the develop flavor value and then the China
         // flavor value. When neither matches, the default firmware_info.json is used.
         if (Intrinsics.areEqual("production", BuildFlavor.DEVELOP.getValue())) {
            fileName = "json/firmware_info_develop.json";
         } else if (Intrinsics.areEqual("production", BuildFlavor.CHINA.getValue())) {
            fileName = "json/firmware_info_cn.json";
         } else {
            fileName = "json/firmware_info.json";
         }

         Context appContext = this.context;
         // strip the "json/" prefix to get the bare asset name
         String assetName = fileName.substring(5, fileName.length());
         Intrinsics.checkNotNullExpressionValue(assetName, "substring(...)");
         // Example: "json/firmware_info.json" becomes "firmware_info.json", the form in which the
         // folder listing reports names.
         boolean fileExists = this.assetExists(appContext, assetName);
         String message = "fileExists: " + fileExists;
         Logger.debug(message);
         if (fileExists) {
            InputStream inputStream = assetManager.open(fileName);
            Throwable streamError = null;
            String json;
            try {
               InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
               Throwable readerError = null;
               try {
                  BufferedReader reader = new BufferedReader(inputStreamReader);
                  Throwable bufferedReaderError = null;
                  try {
                     String line = "";
                     String text = "";
                     // Lines are joined with no separator, so the line breaks are dropped; for
                     // JSON this is harmless, because newlines only separate tokens. An
                     // IllegalStateException ends the loop early and keeps the text read so far.
                     while (line != null) {
                        try {
                           line = reader.readLine();
                           if (line != null) {
                              text = text + line;
                           }
                        } catch (IllegalStateException e) {
                           Logger.error(e.toString());
                           break;
                        }
                     }
                     json = text;
                  } catch (Throwable e) {
                     bufferedReaderError = e;
                     throw e;
                  } finally {
                     // closeFinally closes the resource. When an error is already in flight, it
                     // attaches any close failure to that error as suppressed instead of replacing
                     // it. The three nested blocks close the buffered reader, the stream reader
                     // and the stream, in that inner-to-outer order.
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

            // lenient() lets the parser accept relaxed JSON syntax. The null check afterwards
            // turns a top-level JSON null into a NullPointerException rather than returning null.
            UpdatesJson updates = (UpdatesJson) new Moshi.Builder().add(SafeJsonAdapterFactory.INSTANCE).build().adapter(UpdatesJson.class).lenient().fromJson(json);
            Intrinsics.checkNotNull(updates);
            return updates.getUpdates();
         }
         return CollectionsKt.emptyList();
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
