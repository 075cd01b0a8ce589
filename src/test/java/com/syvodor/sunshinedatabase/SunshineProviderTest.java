package com.syvodor.sunshinedatabase;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SunshineProviderTest {

    @Test
    public void storesAndReadsLocation() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues city = new ContentValues();
        city.put("city_name", "Lyon");
        Uri uri = resolver.insert(SunshineDBContract.LocationEntry.CONTENT_URI, city);
        Cursor cursor = resolver.query(SunshineDBContract.LocationEntry.CONTENT_URI, null, null, null, null);
        assertEquals(1, cursor.getCount());
    }
}
