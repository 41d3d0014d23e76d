/*
 * Robolectric tests of the white-balance picker, which lists the modes camera 0 reports, marks the
 * current one and applies the row that is tapped. Camera parameters are set through AppTestBase's
 * parameters(0) before MainActivity starts, and the list is read as the first child of
 * dialogContainer.
 */
package com.miterix.binoculars35x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miterix.binoculars35x.widgets.TypefaceCache;

import org.junit.Test;

public class WhiteBalanceTest extends AppTestBase {

    @Test
    public void listShowsTheCameraModesAndAppliesThePickedOne() {
        parameters(0).setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        MainActivity main = startMain();
        ViewGroup container = main.findViewById(R.id.dialogContainer);

        click(main, R.id.txtLightMode);
        ListView list = (ListView) container.getChildAt(0);
        ListAdapter adapter = list.getAdapter();
        String[] titles = {"AUTO", "DAYLIGHT", "CLOUDY", "SUNSET"}; // "sunset" has no string: its raw name
        assertEquals(titles.length, adapter.getCount());
        // Only the current mode, AUTO at row 0, is bold and has its own colour; the other rows
        // share the regular font and one colour.
        for (int i = 0; i < titles.length; i++) {
            TextView row = (TextView) adapter.getView(i, null, list);
            assertEquals(titles[i], row.getText().toString());
            String font = main.getString(i == 0 ? R.string.font_arial_bold : R.string.font_arial_reg);
            assertEquals(TypefaceCache.get(main, font), row.getTypeface());
            assertEquals(i == 0 ? 0xffffffff : -3552823, row.getCurrentTextColor());
        }

        // Tapping row 2 sets cloudy-daylight and closes the list, and the mode button then opens
        // and closes it on alternate taps.
        list.performItemClick(null, 2, 2);
        assertEquals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, camera(main).getParameters().getWhiteBalance());
        assertEquals(0, container.getChildCount());

        click(main, R.id.txtLightMode);
        assertEquals(1, container.getChildCount());
        click(main, R.id.txtLightMode);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void cameraWithoutWhiteBalanceHidesTheButtonAndShowsNoList() {
        // Without the whitebalance-values key the camera reports no modes, so the button is not
        // visible and a tap adds no list.
        parameters(0).remove("whitebalance-values");
        MainActivity main = startMain();
        assertNotEquals(android.view.View.VISIBLE, main.findViewById(R.id.txtLightMode).getVisibility());
        click(main, R.id.txtLightMode);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.dialogContainer)).getChildCount());
    }
}
