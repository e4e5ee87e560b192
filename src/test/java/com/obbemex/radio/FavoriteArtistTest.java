package com.obbemex.radio;

import com.obbemex.radio.database.DbAdapter;
import com.obbemex.radio.models.FavoriteArtist;
import com.obbemex.radio.stubserver.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Deleting a favourite artist removes the favourite and keeps the artist. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteArtistTest {

    @Before
    public void setUp() throws Exception {
        Start.prepareHost();
    }

    @Test
    public void deleteRemovesFavouriteNotArtist() {
        DbAdapter db = DbAdapter.getSingleInstance();
        int artistId = (int) db.insertArtist("Adele", "");
        FavoriteArtist favourite = new FavoriteArtist(artistId);
        favourite.insert();

        favourite.delete();
        assertEquals(0, db.getFavoriteArtistCount());
        assertNotNull(db.fetchArtistById(artistId));
    }
}
