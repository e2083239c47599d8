/* Stand-in for FirebaseUI-Storage's FirebaseImageLoader (not served here): a Glide ModelLoader that
   reads a StorageReference's bytes from the Storage stand-in. Written for this app from its calls. */
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Glide loader that downloads a StorageReference's whole byte array in one call and hands it on as
 * an in-memory stream.
 */
public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() { }
    }

    @Override
    public LoadData<InputStream> buildLoadData(StorageReference reference, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(reference.getPath()), new DataFetcher<InputStream>() {
            @Override
            public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
                reference.getBytes(Long.MAX_VALUE)
                        .addOnSuccessListener(bytes -> callback.onDataReady(new ByteArrayInputStream(bytes)))
                        .addOnFailureListener(callback::onLoadFailed);
            }

            // Empty here, while the library's fetcher cancels its download and closes its stream.
            @Override public void cleanup() { }
            @Override public void cancel() { }
            @Override public Class<InputStream> getDataClass() { return InputStream.class; }
            @Override public DataSource getDataSource() { return DataSource.REMOTE; }
        });
    }

    @Override
    public boolean handles(StorageReference reference) { return true; }
}
