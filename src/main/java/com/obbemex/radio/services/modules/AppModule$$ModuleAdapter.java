/*
 * Registers AppModule's two bindings with Dagger's object graph at runtime: getBindings adds one
 * ProvidesBinding per key, and each binding's get() calls back into the AppModule instance it was
 * built with. Dagger finds bindings and injection entry points by these strings, so the keys and
 * the members/ entries in INJECTS must match the type names and the injects list on AppModule. The
 * included BusModule adds its Bus binding to the same graph, so classes injected here can also
 * receive the bus.
 */
package com.obbemex.radio.services.modules;

import android.app.Application;
import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * Each class passed to the graph's inject call must appear here under a members/ key. Dagger
   * looks entry points up by these strings, so a class missing from this array cannot be injected
   * through this module.
   */
  private static final String[] INJECTS = { "members/com.obbemex.radio.MyApplication", "members/com.obbemex.radio.activities.MainActivity", "members/com.obbemex.radio.activities.PlaybackActivity", "members/com.obbemex.radio.activities.SearchActivity", "members/com.obbemex.radio.adapters.PlaylistAdapter", "members/com.obbemex.radio.adapters.SearchResultsAdapter", "members/com.obbemex.radio.adapters.SongGenreAdapter", "members/com.obbemex.radio.adapters.HistoryAdapter", "members/com.obbemex.radio.adapters.TabsAdapter", "members/com.obbemex.radio.adapters.StationAdapter", "members/com.obbemex.radio.adapters.StationListAdapter", "members/com.obbemex.radio.adapters.TalkCategoryAdapter", "members/com.obbemex.radio.adapters.SearchStationsResultsAdapter", "members/com.obbemex.radio.adapters.MainPageAdapter", "members/com.obbemex.radio.fragments.StationsFragment", "members/com.obbemex.radio.fragments.FavContainerFragment", "members/com.obbemex.radio.fragments.SearchFragment", "members/com.obbemex.radio.fragments.SettingsFragment", "members/com.obbemex.radio.fragments.FavoritesFragment", "members/com.obbemex.radio.dialogfragments.PlayModeFragment", "members/com.obbemex.radio.fragments.StationsFragment", "members/com.obbemex.radio.fragments.RecoSongsFragment", "members/com.obbemex.radio.fragments.GenreFragment", "members/com.obbemex.radio.fragments.AlbumsFragment", "members/com.obbemex.radio.fragments.ArtistAlbumsFragment", "members/com.obbemex.radio.fragments.DetailsFragment", "members/com.obbemex.radio.fragments.NowPlayingFragment", "members/com.obbemex.radio.fragments.ArtistSongsFragment", "members/com.obbemex.radio.tasks.TopSongsTask", "members/com.obbemex.radio.tasks.TopArtistsTask", "members/com.obbemex.radio.tasks.TopStationsTask", "members/com.obbemex.radio.tasks.SearchSongTask", "members/com.obbemex.radio.tasks.GetLatestURLTask", "members/com.obbemex.radio.tasks.LocalRadioTask", "members/com.obbemex.radio.tasks.FavSongTask", "members/com.obbemex.radio.tasks.RecoSongsTask", "members/com.obbemex.radio.tasks.SearchStationTask", "members/com.obbemex.radio.tasks.PlayNextSongTask", "members/com.obbemex.radio.tasks.FavSingleArtistTask", "members/com.obbemex.radio.tasks.SearchYouTubeTask", "members/com.obbemex.radio.adapters.FavArtistAdapter", "members/com.obbemex.radio.adapters.FavPlaylistAdapter", "members/com.obbemex.radio.adapters.FavStationAdapter", "members/com.obbemex.radio.adapters.FavShowAdapter", "members/com.obbemex.radio.adapters.RecoSongsAdapter", "members/com.obbemex.radio.adapters.HorizontalAdsAdapter", "members/com.obbemex.radio.receivers.PlayerReceiver", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      BusModule.class,
  };

  public AppModule$$ModuleAdapter() {
    // The arguments are, in order: module class, entry points, static injections, overrides =
    // false, included modules, complete = true (every dependency must resolve within this graph)
    // and library = true (bindings may go unused without a validation error).
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, AppModule module) {
    // Application and Context are separate keys, so both must be registered even though both
    // return the same object.
    map.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
  }

  /**
   * A {@linkplain ProvidesBinding binding} for {@link Context}.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final AppModule module;

    public ProvideApplicationContextProvidesAdapter(AppModule module) {
      // true marks the binding as a singleton, matching @Singleton on provideApplicationContext,
      // so Dagger calls the module method once and reuses the result. The last two strings name
      // the source module and method for diagnostics, and setLibrary exempts the binding from the
      // unused-binding check.
      super("android.content.Context", true, "com.obbemex.radio.services.modules.AppModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      // Delegates straight to the module, so the Context handed out is the MyApplication that
      // AppModule was constructed with.
      return module.provideApplicationContext();
    }
  }

  /**
   * A {@linkplain ProvidesBinding binding} for {@link Application}.
   */
  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application>
      implements Provider<Application> {
    private final AppModule module;

    public ProvideApplicationProvidesAdapter(AppModule module) {
      // This uses the same singleton flag as the Context binding. The two bindings cache
      // separately, but both return the same application object.
      super("android.app.Application", true, "com.obbemex.radio.services.modules.AppModule", "provideApplication");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Application get() {
      return module.provideApplication();
    }
  }
}
