/*
 * Shows one artist's page: a backdrop image, a favourite button, a collapsing toolbar and two tabs
 * of songs and albums. The artist name comes either from a VIEW link, whose last path segment
 * holds the name with dots for spaces, or from the artist_name and image_url extras, and every
 * later step depends on that name. onCreate runs setupFab before setupBackdrop, so the backdrop
 * task can reuse the Artist that the favourite lookup loaded. Palette colours taken from the
 * backdrop tint the tabs and toolbar, and onStart and onStop open and close an app indexing view
 * action built from the same dotted name.
 */
package com.obbemex.radio.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.transition.ChangeBounds;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obbemex.radio.Constants;
import com.obbemex.radio.R;
import com.obbemex.radio.adapters.TabsAdapter;
import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.fragments.ArtistAlbumsFragment;
import com.obbemex.radio.fragments.ArtistSongsFragment;
import com.obbemex.radio.fragments.NowPlayingFragment;
import com.obbemex.radio.models.Artist;
import com.obbemex.radio.models.FavoriteArtist;
import com.obbemex.radio.services.MultiPlayerService;
import com.obbemex.radio.tasks.ArtistImageTask;
import com.obbemex.radio.utils.ImageUtils;
import com.obbemex.radio.utils.TextUtils;
import com.obbemex.radio.utils.ToastUtils;
import com.sloydev.collapsingavatartoolbar.CollapsingAvatarToolbar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ArtistActivity extends BaseActivity {
    /**
     * Base URIs for app indexing. onStart appends the artist name, with spaces turned into dots,
     * as the last path segment; for example, The Blue Band becomes The.Blue.Band.
     */
    private static final Uri ARTIST_APP_URI = Uri.parse("android-app://com.obbemex.radio/http/music-site.example/music/");
    private static final Uri ARTIST_WEB_URI = Uri.parse("http://music-site.example/music/");

    /**
     * True while a favourite row exists for this artist. setupFab sets it from the database, and
     * the button's click handler flips it.
     */
    private boolean isFav = false;

    private Toolbar mToolbar;
    private String imageUrl;
    private ImageView mBackdrop;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private FloatingActionButton mFab;
    private TabLayout mTabLayout;
    private String artistName;
    private Artist artist;
    private FavoriteArtist favoriteArtist;
    private ArtistImageTask artistImageTask;

    /**
     * Tracks whether the fab is currently shown, so the collapse listener only changes its
     * visibility when the threshold is crossed.
     */
    private boolean isVisible = true;
    /**
     * Client used to interact with Google APIs.
     */
    private GoogleApiClient mClient;
    /**
     * App indexing view action for the current artist.
     */
    private Action viewAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, which is why this
        // block runs before super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Transition for shared element exit
            ChangeBounds changeBoundsTransition = new ChangeBounds();
            getWindow().setSharedElementExitTransition(changeBoundsTransition);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_artist);

        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        FragmentManager fm = getSupportFragmentManager();

        if (getIntent() != null) {
            String action = getIntent().getAction();
            String data = getIntent().getDataString();

            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(101);

                // Takes the text after the last slash, so a link ending in /music/The.Blue.Band
                // gives The.Blue.Band, which the dot replacement below turns into The Blue Band.
                String searchString = data.substring(data.lastIndexOf("/") + 1);

                // A link without "/music/" names no artist, so the screen closes. Links carry no
                // image URL, so the backdrop is fetched by ArtistImageTask.
                if (data.contains("/music/")) {
                    // Unless the play-mode preference is set, the player service is switched to
                    // artist mode for this page.
                    if (!sp.getBoolean("sp_is_playmode_default", false)) {
                        MultiPlayerService.setMode(MultiPlayerService.MODE_ARTIST);
                    }

                    artistName = searchString.replaceAll("\\.", " ");
                } else {
                    finish();
                    return;
                }
            } else {
                // Getting the info from intent
                imageUrl = getIntent().getStringExtra("image_url");
                artistName = getIntent().getStringExtra("artist_name");
            }
        }

        // Add the fragment only when the activity is created for the first time.
        // i.e. not after orientation changes
        if (savedInstanceState == null) {
            FragmentTransaction mFragmentTrans = fm.beginTransaction();
            mFragmentTrans.replace(R.id.fragmentNowPlaying, new NowPlayingFragment());
            mFragmentTrans.commit();
        }

        // Order matters here. setupFab loads artist, which setupBackdrop then reuses, and
        // setupViewPager assigns mTabLayout, which the Palette listener uses once the image
        // arrives.
        setupFab();
        setupBackdrop();
        setupToolbar();
        setupViewPager();
        setupNav();
    }

    @Override
    public void selectItem(int pos) {
        // Returns to the main screen at the chosen tab. Clearing the task removes this page from
        // the back stack.
        Intent startMainActivity = new Intent(this, MainActivity.class);
        startMainActivity.putExtra("go_to_tab", pos);
        startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMainActivity);

        try {
            mDrawerLayout.closeDrawers();
        } catch (NullPointerException ignored) {

        }
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public boolean isShowHamburger() { return false; }

    /**
     * The logo and shadow hooks from the base class have no effect on this page.
     */
    @Override
    public void showLogo() {
        // do nothing
    }

    @Override
    public void hideLogo() {
        // do nothing
    }

    @Override
    public void showShadow() {
        // do nothing
    }

    @Override
    public void hideShadow() {
        // do nothing
    }

    /**
     * Handles activity start
     */
    @Override
    public void onStart() {
        // The action title fills the artist name into a format string resource. Its web and app
        // URIs carry the dotted name, matching the /music/ links that onCreate parses back into a
        // name.
        super.onStart();

        // Connect to the Google API
        mClient.connect();
        //Build the action title from the artist name
        String artistToSearch = String.format(getString(R.string.autocomplete_desc), artistName);
        //Build the view action pointing to this artist's web and app URIs
        viewAction = Action.newAction(Action.TYPE_VIEW, artistToSearch, ARTIST_WEB_URI.buildUpon().appendPath(artistName.replaceAll(" ", ".")).build(), ARTIST_APP_URI.buildUpon().appendPath(artistName.replaceAll(" ", ".")).build());
        //Start recording the view action
        AppIndex.AppIndexApi.start(mClient, viewAction);
    }

    /**
     * Handles activity stop
     */
    @Override
    public void onStop() {
        //Disconnect the Action
        AppIndex.AppIndexApi.end(mClient, viewAction);
        //Disconnect the client
        mClient.disconnect();
        // The view action built in the latest onStart is ended before the client disconnects,
        // since ending it goes through that client.
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The share item is only added in single-pane layouts, so shareArtist is only reachable
        // from the menu there.
        if (!isDualPane) {
            getMenuInflater().inflate(R.menu.menu_artist, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Home finishes this activity instead of opening a parent screen. Items not handled
            // here return false.
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_share_artist:
                shareArtist();
                return true;
        }

        return false;
    }

    private void shareArtist() {
        // The subject fills the artist name into a format string. The body is the share URL string
        // followed by the dotted name, such as The.Blue.Band.
        String subjectText = String.format(getResources().getString(R.string.share_artist_text), artistName);
        String shareText = getResources().getString(R.string.share_artist_url) + artistName.replaceAll(" ", ".");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_artist_chooser_title)));
    }

    private void setupBackdrop() {
        mBackdrop = (ImageView) findViewById(R.id.backdrop);

        // When TextUtils.checkNull reports an image URL from the intent, Glide loads it as a
        // bitmap; otherwise ArtistImageTask looks an image up.
        if (!TextUtils.checkNull(imageUrl)) {
            Glide.with(this)
                    .load(imageUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Lollipop and later set the bitmap directly. Older versions
                            // cross-fade from the current drawable when there is one, and
                            // otherwise just set the bitmap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mBackdrop.setImageBitmap(resource);
                            } else {
                                // Set a fade in/out transition between the original drawable
                                // and the new bitmap drawable.
                                Drawable previous = mBackdrop.getDrawable();

                                if (previous != null) {
                                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                                            previous, // original drawable
                                            new BitmapDrawable(mBackdrop.getResources(), resource)
                                    });

                                    // Enable cross-fading, this must be done before calling startTransition
                                    transitionDrawable.setCrossFadeEnabled(true);

                                    // Start transition
                                    transitionDrawable.startTransition(Constants.CROSSFADE_DURATION);
                                    mBackdrop.setImageDrawable(transitionDrawable);
                                } else {
                                    mBackdrop.setImageBitmap(resource);
                                }
                            }

                            // Palette extracts colours asynchronously, and listener applies them
                            // once they are ready.
                            Palette.from(resource).generate(listener);
                        }
                    });
        } else {
            // An earlier task is cancelled so that only the newest lookup keeps running against
            // the backdrop.
            if (artistImageTask != null) {
                artistImageTask.cancel(true);
            }

            if (artist == null) {
                // If setupFab found no stored artist, a new Artist holding the name and an empty
                // second value is passed to the task. It is not saved here.
                artist = new Artist(artistName, "");
            }

            artistImageTask = new ArtistImageTask(this, artist, mBackdrop);
            // Runs on the thread-pool executor, so it does not wait behind other tasks on the
            // default serial executor.
            artistImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Needs both the light and dark vibrant swatches; if either is missing, nothing changes. The
     * dark colour tints the tab bar and the collapsed toolbar, and the light colour tints the tab
     * indicator.
     */
    Palette.PaletteAsyncListener listener = new Palette.PaletteAsyncListener() {
        @Override public void onGenerated(Palette palette) {
            if (palette != null) {
                final Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
                final Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();

                if (lightVibrantSwatch != null && darkVibrantSwatch != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTabLayout.setBackgroundColor(darkVibrantSwatch.getRgb());
                            setupTabSelectorColor(mTabLayout, lightVibrantSwatch.getRgb());

                            if (!isDualPane) {
                                mCollapsingToolbarLayout.setContentScrimColor(darkVibrantSwatch.getRgb());

                                // The status bar scrim is the dark colour with its HSV value
                                // scaled by 0.8, so a value of 0.5 becomes 0.4, a slightly darker
                                // shade.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    float[] hsv = new float[3];
                                    int color = darkVibrantSwatch.getRgb();
                                    Color.colorToHSV(color, hsv);
                                    hsv[2] *= 0.8f; // value component
                                    color = Color.HSVToColor(hsv);
                                    mCollapsingToolbarLayout.setStatusBarScrimColor(color);
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    private void setupFab() {
        if (!isDualPane) {
            // The favourite button is a different view in each layout: the avatar in single pane
            // and a separate button in dual pane.
            mFab = (FloatingActionButton) findViewById(R.id.cat_avatar);
        } else {
            mFab = (FloatingActionButton) findViewById(R.id.fab_favourite_artist);
        }

        // The favourite state comes from looking up the artist by name and then its favourite row
        // by artist id. An artist that has not been stored starts as not favourite.
        artist = DbAdapter.getSingleInstance().fetchArtistByName(artistName);

        if (artist != null) {
            favoriteArtist = DbAdapter.getSingleInstance().fetchFavoriteArtistByArtistId(artist.getId());
        }

        isFav = favoriteArtist != null;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFav) {
                    mFab.setImageResource(R.drawable.ic_favorite_white_48dp);
                } else {
                    mFab.setImageResource(R.drawable.ic_favorite_border_white_48dp);
                }
            }
        });

        // Each click flips between the two states, updating the icon, the database row and isFav
        // together.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFav) {
                    ToastUtils.removeFavArtistToast(ArtistActivity.this);
                    mFab.setImageResource(R.drawable.ic_favorite_border_white_48dp);
                    // Deletion is keyed by the artist id held in the favourite row loaded earlier.
                    DbAdapter.getSingleInstance().deleteFavoriteArtist(favoriteArtist.getArtistId());
                    isFav = false;
                } else {

                    if (artist == null || artist.getId() == 0) {
                        // The artist may have been stored since the page opened (a history row
                        // stores it); else it is saved when it is first favourited. The long row
                        // id is cast to int.
                        artist = DbAdapter.getSingleInstance().fetchArtistByName(artistName);
                        if (artist == null) {
                            int artistId = (int) DbAdapter.getSingleInstance().insertArtist(artistName, imageUrl);
                            artist = DbAdapter.getSingleInstance().fetchArtistById(artistId);
                        }
                    }

                    try {
                        DbAdapter.getSingleInstance().insertFavoriteArtist(artist.getId());

                        // The new favourite row is read back so that a later removal has its
                        // artist id.
                        favoriteArtist = DbAdapter.getSingleInstance().fetchFavoriteArtistByArtistId(artist.getId());

                        isFav = true;

                        ToastUtils.addFavArtistToast(ArtistActivity.this);

                        mFab.setImageResource(R.drawable.ic_favorite_white_48dp);
                    } catch (NullPointerException ignored) {

                    }
                }
            }
        });
    }

    /**
     * Reaches into TabLayout's private tab strip by reflection to set the selected indicator
     * colour. If the field or method is not found or the call fails, the stack trace is printed
     * and the colour stays as it was.
     */
    public static void setupTabSelectorColor(TabLayout tabs, int color) {
        try {
            //noinspection JavaReflectionMemberAccess
            Field field = TabLayout.class.getDeclaredField("mTabStrip");
            field.setAccessible(true);
            Object value = field.get(tabs);

            Method method = value.getClass().getDeclaredMethod("setSelectedIndicatorColor", int.class);
            method.setAccessible(true);
            method.invoke(value, color);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_artist);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (!isDualPane) {
            getSupportActionBar().setTitle(artistName);

            mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            mCollapsingToolbarLayout.setTitle(artistName);

            CollapsingAvatarToolbar mCollapsingAvatarToolbar = (CollapsingAvatarToolbar) findViewById(R.id.cat_toolbar);

            // Centres the avatar using half the window width minus half the normal fab size. With
            // a 1080 px window and a 168 px fab this is 540 - 84 = 456 px, and the collapsed
            // padding adds 150 to that.
            int padding = (int) (ImageUtils.getWinWidth(this) / 2 - getResources().getDimension(R.dimen.design_fab_size_normal) / 2);
            mCollapsingAvatarToolbar.setExpandedPadding(padding);
            mCollapsingAvatarToolbar.setCollapsedPadding((int) (mCollapsingAvatarToolbar.getExpandedPadding() + 150));

            mCollapsingAvatarToolbar.setCollapseChangedListener(new CollapsingAvatarToolbar.CollapseChangedListener() {
                @Override
                public void onCollapseChanged(float collapsedProgress) {
                    // The fab is hidden once the toolbar is more than 90% collapsed and shown
                    // again below that. isVisible limits this to one call per crossing.
                    if (collapsedProgress > 0.9) {
                        if (isVisible) {
                            mFab.setVisibility(View.INVISIBLE);
                            isVisible = false;
                        }
                    } else {
                        if (!isVisible) {
                            mFab.setVisibility(View.VISIBLE);
                            isVisible = true;
                        }
                    }
                }
            });
        } else {
            // In dual pane the toolbar title is hidden, and the name is shown in a large text view
            // instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            TextView tvArtistNameBig = (TextView) findViewById(R.id.tv_artist_name_big);
            TextUtils.setHelveticaBoldFont(tvArtistNameBig, this);
            tvArtistNameBig.setText(artistName);
        }
    }

    private void setupViewPager() {
        // Titles and fragments pair up by index, so both arrays must keep the same order and
        // length.
        int[] tabTitles = {R.string.artist_page_tab_title_1, R.string.artist_albums};
        final Fragment[] fragment = { new ArtistSongsFragment(), new ArtistAlbumsFragment() };

        final ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager_artist);
        TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager(), this, tabTitles, fragment);
        mViewPager.setAdapter(tabsAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change sets the selected fragment's class name as the screen name and
                // sends a screen view through t.
                t.setScreenName(fragment[position].getClass().getName());
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabLayout = (TabLayout) findViewById(R.id.tabLayout_artist);
        mTabLayout.setupWithViewPager(mViewPager);

        // The pager first applies the insets itself. If it did not consume them, it passes the
        // same insets to every child page, instead of stopping at the first child that consumes
        // them. The result counts as consumed if any child consumed them.
        ViewCompat.setOnApplyWindowInsetsListener(mViewPager, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                insets = ViewCompat.onApplyWindowInsets(view, insets);
                if (insets.isConsumed()) {
                    return insets;
                }

                boolean consumed = false;
                for (int i = 0, count = mViewPager.getChildCount(); i < count; i++) {
                    WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(mViewPager.getChildAt(i), insets);
                    if (childInsets.isConsumed()) {
                        consumed = true;
                    }
                }
                return consumed ? insets.consumeSystemWindowInsets() : insets;
            }
        });
    }
}
