package fr.nornetor.injects.modules;

import android.content.Context;

import com.squareup.picasso.Picasso;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The image loader (photos of POIs, rides, reports, weather icons), one for the app.
 */
@Module
public class ImageLoaderModule {

    private Context context;

    public ImageLoaderModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public Picasso provideImageLoader() {
        return new Picasso.Builder(context).build();
    }
}
