/*
 * Declares the Dagger module that exposes the running MyApplication as both Application and
 * Context. It also names every activity, adapter, fragment, task and receiver that may receive
 * field injection from the graph. It pulls in BusModule, so the same graph also supplies the event
 * bus. The application object comes in through the constructor and is held for the module's
 * lifetime, and both provider methods return that one instance.
 */
package com.obbemex.radio.services.modules;

import android.app.Application;
import android.content.Context;

import com.obbemex.radio.MyApplication;
import com.obbemex.radio.activities.MainActivity;
import com.obbemex.radio.activities.PlaybackActivity;
import com.obbemex.radio.activities.SearchActivity;
import com.obbemex.radio.adapters.FavArtistAdapter;
import com.obbemex.radio.adapters.FavPlaylistAdapter;
import com.obbemex.radio.adapters.FavShowAdapter;
import com.obbemex.radio.adapters.FavStationAdapter;
import com.obbemex.radio.adapters.HistoryAdapter;
import com.obbemex.radio.adapters.HorizontalAdsAdapter;
import com.obbemex.radio.adapters.MainPageAdapter;
import com.obbemex.radio.adapters.PlaylistAdapter;
import com.obbemex.radio.adapters.RecoSongsAdapter;
import com.obbemex.radio.adapters.SearchResultsAdapter;
import com.obbemex.radio.adapters.SearchStationsResultsAdapter;
import com.obbemex.radio.adapters.SongGenreAdapter;
import com.obbemex.radio.adapters.StationAdapter;
import com.obbemex.radio.adapters.StationListAdapter;
import com.obbemex.radio.adapters.TabsAdapter;
import com.obbemex.radio.adapters.TalkCategoryAdapter;
import com.obbemex.radio.dialogfragments.PlayModeFragment;
import com.obbemex.radio.fragments.AlbumsFragment;
import com.obbemex.radio.fragments.ArtistAlbumsFragment;
import com.obbemex.radio.fragments.ArtistSongsFragment;
import com.obbemex.radio.fragments.DetailsFragment;
import com.obbemex.radio.fragments.FavContainerFragment;
import com.obbemex.radio.fragments.FavoritesFragment;
import com.obbemex.radio.fragments.GenreFragment;
import com.obbemex.radio.fragments.NowPlayingFragment;
import com.obbemex.radio.fragments.RecoSongsFragment;
import com.obbemex.radio.fragments.SearchFragment;
import com.obbemex.radio.fragments.SettingsFragment;
import com.obbemex.radio.fragments.StationsFragment;
import com.obbemex.radio.receivers.PlayerReceiver;
import com.obbemex.radio.tasks.FavSingleArtistTask;
import com.obbemex.radio.tasks.FavSongTask;
import com.obbemex.radio.tasks.GetLatestURLTask;
import com.obbemex.radio.tasks.LocalRadioTask;
import com.obbemex.radio.tasks.PlayNextSongTask;
import com.obbemex.radio.tasks.RecoSongsTask;
import com.obbemex.radio.tasks.SearchSongTask;
import com.obbemex.radio.tasks.SearchStationTask;
import com.obbemex.radio.tasks.SearchYouTubeTask;
import com.obbemex.radio.tasks.TopArtistsTask;
import com.obbemex.radio.tasks.TopSongsTask;
import com.obbemex.radio.tasks.TopStationsTask;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * library = true lets bindings go unused without validation errors, and includes merges
 * BusModule's bindings into this graph. Any class that calls the graph's inject on itself must be
 * listed under injects. The adapter's INJECTS strings mirror this list and are what Dagger reads
 * at runtime, so the two must be kept in step.
 */
@dagger.Module(
        library = true,
        injects = {
                MyApplication.class,
                MainActivity.class,
                PlaybackActivity.class,
                SearchActivity.class,
                PlaylistAdapter.class,
                SearchResultsAdapter.class,
                SongGenreAdapter.class,
                HistoryAdapter.class,
                TabsAdapter.class,
                StationAdapter.class,
                StationListAdapter.class,
                TalkCategoryAdapter.class,
                SearchStationsResultsAdapter.class,
                MainPageAdapter.class,
                StationsFragment.class,
                FavContainerFragment.class,
                SearchFragment.class,
                SettingsFragment.class,
                FavoritesFragment.class,
                PlayModeFragment.class,
                StationsFragment.class,
                RecoSongsFragment.class,
                GenreFragment.class,
                AlbumsFragment.class,
                ArtistAlbumsFragment.class,
                DetailsFragment.class,
                NowPlayingFragment.class,
                ArtistSongsFragment.class,
                TopSongsTask.class,
                TopArtistsTask.class,
                TopStationsTask.class,
                SearchSongTask.class,
                GetLatestURLTask.class,
                LocalRadioTask.class,
                FavSongTask.class,
                RecoSongsTask.class,
                SearchStationTask.class,
                PlayNextSongTask.class,
                FavSingleArtistTask.class,
                SearchYouTubeTask.class,
                FavArtistAdapter.class,
                FavPlaylistAdapter.class,
                FavStationAdapter.class,
                FavShowAdapter.class,
                RecoSongsAdapter.class,
                HorizontalAdsAdapter.class,
                PlayerReceiver.class
        },
        includes = {
                BusModule.class
        }
)
public final class AppModule {

    // This is the module's only state and is never reassigned, so every injection of Application
    // or Context in the graph sees this same object.
    private final MyApplication app;

    // Must receive the live application instance. AppModule has no no-argument constructor, so the
    // graph cannot create it; an instance has to be supplied when the graph is built.
    public AppModule(MyApplication app) {
        this.app = app;
    }

    // @Singleton lets Dagger call this once per graph and reuse the result.
    @Provides
    @Singleton
    public Application provideApplication() {
        // MyApplication is returned as its Application supertype; no new object is made.
        return app;
    }

    // Exposes the same object under the Context key, so an injected Context is the application
    // itself, never an activity, and outlives any screen.
    @Provides
    @Singleton
    public Context provideApplicationContext() {
        return app;
    }
}
