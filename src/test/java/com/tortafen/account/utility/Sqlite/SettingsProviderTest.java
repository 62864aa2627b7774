/*
 * Checks SettingsManagerContentProvider through a ContentResolver, the way another app reaches it:
 * each case registers the provider under ContentProviderUri's authority, then inserts into or
 * queries table URIs built by ContentProviderUri.Entry. A stored key and JSON pair must come back
 * from a selection on its key, a row with empty JSON must be refused with a null URI and leave its
 * table empty, and a table name the provider does not know must answer a null cursor.
 */
package com.tortafen.account.utility.Sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {

    private ContentResolver resolverWithProvider() {
        // Each case calls this before any resolver call, so the authority resolves to the
        // provider.
        Robolectric.setupContentProvider(SettingsManagerContentProvider.class, ContentProviderUri.getAuthority());
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void anotherAppReadsWhatWasStored() {
        ContentResolver resolver = resolverWithProvider();
        Uri userTable = ContentProviderUri.Entry.buildUri(ContentProviderUri.Entry.TABLE_NAME_USER);
        ContentValues values = new ContentValues();
        values.put(ContentProviderUri.Entry.COLUMN_NAME_KEY, "user_info");
        values.put(ContentProviderUri.Entry.COLUMN_NAME_JSON, "{\"account\":\"0912345678\"}");
        // The row carries an explicit _ID; the case checks only that insert returns a URI.
        values.put(ContentProviderUri.Entry._ID, 42L);

        assertNotNull(resolver.insert(userTable, values));

        // Selects by key with a bound argument rather than text pasted into the selection.
        Cursor cursor = resolver.query(userTable, null, ContentProviderUri.Entry.COLUMN_NAME_KEY + "=?",
                new String[]{"user_info"}, null);
        assertNotNull(cursor);
        // moveToFirst is false on an empty cursor, so a lost row fails here.
        assertTrue(cursor.moveToFirst());
        assertEquals("{\"account\":\"0912345678\"}",
                cursor.getString(cursor.getColumnIndex(ContentProviderUri.Entry.COLUMN_NAME_JSON)));
        cursor.close();
    }

    @Test
    public void rowWithoutJsonIsNotStored() {
        ContentResolver resolver = resolverWithProvider();
        Uri limitTable = ContentProviderUri.Entry.buildUri(ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT);
        ContentValues values = new ContentValues();
        values.put(ContentProviderUri.Entry.COLUMN_NAME_KEY, "4g_limit");
        // An empty string is enough for the provider to refuse the row.
        values.put(ContentProviderUri.Entry.COLUMN_NAME_JSON, "");

        assertNull(resolver.insert(limitTable, values));
        Cursor cursor = resolver.query(limitTable, null, null, null, null);
        // The table itself is known, so the query returns a cursor, and a count of 0 shows the
        // refused insert left nothing behind.
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void unknownTableAnswersNull() {
        ContentResolver resolver = resolverWithProvider();
        // An unknown table answers null rather than throwing.
        assertNull(resolver.query(ContentProviderUri.Entry.buildUri("no_such_table"), null, null, null, null));
    }
}
