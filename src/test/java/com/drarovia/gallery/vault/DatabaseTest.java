/*
 * Exercises the DBFlow models VaultPojo and FavoritePojo through the SQLite query builder. The
 * first test saves three vault records, then filters them, deletes one and checks that the rest
 * survive Device.restart with ids still growing. The second test checks that an update keyed on
 * one favorite's id changes only that row's path and leaves its date and the other rows as they
 * were.
 */
package com.drarovia.gallery.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarovia.gallery.Device;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void vaultRecordsAreSavedFilteredDeletedAndKeptAcrossRestart() throws Exception {
        VaultPojo a1 = new VaultPojo("A", "/p/a1.jpg", "/v/a1.jpg");
        VaultPojo b1 = new VaultPojo("B", "/p/b1.jpg", "/v/b1.jpg");
        VaultPojo a2 = new VaultPojo("A", "/p/a2.jpg", "/v/a2.jpg");
        // save returns true for each new record.
        assertTrue(a1.save() && b1.save() && a2.save());
        // Ids are assigned on save and grow in save order.
        assertTrue(a1.id > 0 && b1.id > a1.id && a2.id > b1.id);
        // Saving a1 a second time adds no row, so the count stays at 3.
        a1.save();
        assertEquals(3, SQLite.select().from(VaultPojo.class).queryList().size());

        // Filtering on album "A" gives a1 and a2 but not b1; because lists are compared, their
        // order has to match as well.
        assertEquals(paths("/v/a1.jpg", "/v/a2.jpg"), tos(SQLite.select().from(VaultPojo.class)
                .where(VaultPojo_Table.albumName.eq("A")).queryList()));
        VaultPojo found = SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.to.eq("/v/b1.jpg")).querySingle();
        assertEquals(b1.id, found.id);
        assertEquals("/p/b1.jpg", found.getFrom());
        assertEquals("B", found.getAlbumName());
        // querySingle gives null when no row matches.
        assertNull(SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.to.eq("/v/none.jpg")).querySingle());

        // Deleting the found copy removes b1's row; the next query for its path finds nothing.
        assertTrue(found.delete());
        assertNull(SQLite.select().from(VaultPojo.class).where(VaultPojo_Table.to.eq("/v/b1.jpg")).querySingle());

        // After the restart a1 and a2 are still there and b1 is still gone.
        Device.restart();
        assertEquals(paths("/v/a1.jpg", "/v/a2.jpg"), tos(SQLite.select().from(VaultPojo.class).queryList()));
        VaultPojo b2 = new VaultPojo("B", "/p/b2.jpg", "/v/b2.jpg");
        b2.save();
        // The first id saved after the restart is above a2's, so it is higher than every id used
        // before.
        assertTrue(b2.id > a2.id);
    }

    @Test
    public void updateMovesOnlyTheChosenFavoriteToItsRestoredPath() {
        FavoritePojo inVault = new FavoritePojo("/v/x.jpg", 1000L);
        FavoritePojo other = new FavoritePojo("/p/y.jpg", 2000L);
        inVault.save();
        other.save();
        // A nonzero id shows that save assigned one.
        assertNotEquals(0, inVault.getId());

        // The update sets only filePath, and only on the row whose id matches inVault's.
        SQLite.update(FavoritePojo.class).set(FavoritePojo_Table.filePath.eq("/p/x.jpg"))
                .where(FavoritePojo_Table.id.eq(inVault.getId())).execute();

        assertNull(SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq("/v/x.jpg")).querySingle());
        FavoritePojo moved = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.filePath.eq("/p/x.jpg")).querySingle();
        assertEquals(inVault.getId(), moved.getId());
        // The date survives the update unchanged.
        assertEquals(1000L, moved.getDate());
        FavoritePojo kept = SQLite.select().from(FavoritePojo.class).where(FavoritePojo_Table.id.eq(other.getId())).querySingle();
        // The other favorite, which has a different id, keeps its path.
        assertEquals("/p/y.jpg", kept.getFilePath());
    }

    /**
     * Builds an ArrayList so assertEquals can compare it with a query's list element by element.
     */
    private static List<String> paths(String... paths) {
        List<String> list = new ArrayList<>();
        for (String path : paths) {
            list.add(path);
        }
        return list;
    }

    /**
     * Reduces the records to their getTo paths, in query order.
     */
    private static List<String> tos(List<VaultPojo> pojos) {
        List<String> list = new ArrayList<>();
        for (VaultPojo pojo : pojos) {
            list.add(pojo.getTo());
        }
        return list;
    }
}
