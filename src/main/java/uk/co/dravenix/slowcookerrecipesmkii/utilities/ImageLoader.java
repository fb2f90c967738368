/*
 * Hands out Glide's request manager after teaching Glide to load Firebase storage references as
 * input streams. The first call to with() registers a factory that builds a StorageStreamLoader.
 * Its fetcher downloads the referenced object's bytes, wraps them in a stream and uses the
 * reference path as the data id. Later calls skip the registration and only return
 * Glide.with(context).
 */
package uk.co.dravenix.slowcookerrecipesmkii.utilities;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The app's entry to Glide: Glide's request manager, which also loads storage references.
 */
public final class ImageLoader {

  /**
   * Set after the first registration so that later calls do not register the factory again.
   */
  private static boolean storageLoaderRegistered;

  private ImageLoader() {
  }

  public static RequestManager with(Context context) {
    if (!storageLoaderRegistered) {
      // The factory is registered on the shared Glide instance, so a request from any context can
      // use a StorageReference as its model once this has run.
      Glide.get(context).register(StorageReference.class, InputStream.class,
          new ModelLoaderFactory<StorageReference, InputStream>() {
            @Override
            public ModelLoader<StorageReference, InputStream> build(Context context,
                GenericLoaderFactory factories) {
              return new StorageStreamLoader();
            }

            @Override
            public void teardown() {
            }
          });
      storageLoaderRegistered = true;
    }
    return Glide.with(context);
  }

  /**
   * Reads the bytes stored at a storage reference.
   */
  private static class StorageStreamLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference reference,
        int width, int height) {
      return new DataFetcher<InputStream>() {
        @Override
        public InputStream loadData(Priority priority) throws Exception {
          // Long.MAX_VALUE lifts the size cap on the download, so the object is read whole into
          // memory.
          Task<byte[]> download = reference.getBytes(Long.MAX_VALUE);
          if (!download.isSuccessful()) {
            // The task's own exception is rethrown, so Glide sees the download as failed.
            throw download.getException();
          }
          return new ByteArrayInputStream(download.getResult());
        }

        @Override
        public void cleanup() {
        }

        @Override
        public String getId() {
          // The storage path is the id Glide uses for this data, so two references to the same
          // path count as the same image.
          return reference.getPath();
        }

        @Override
        public void cancel() {
        }
      };
    }
  }
}
