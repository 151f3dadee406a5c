package com.neusoft.neuchild.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotEquals;

/** Placeholder art: a button's states show images of different colours. */
@RunWith(RobolectricTestRunner.class)
public class ButtonArtTest {

    @Test
    public void aButtonsStatesShowDifferentImages() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        View vip = inflater.inflate(R.layout.cell_bookstore_vip_user, null);
        View recording = inflater.inflate(R.layout.xt_cell_my_recording, null);

        ImageButton charge = (ImageButton) vip.findViewById(R.id.chargeBtn);
        int open = colour(charge);
        charge.setSelected(true);
        assertNotEquals(open, colour(charge));

        ImageButton play = (ImageButton) recording.findViewById(R.id.xtcellmyrecordingPlaybackImageButton);
        int playing = colour(play);
        play.setSelected(true);
        assertNotEquals(playing, colour(play));

        ImageButton delete = (ImageButton) recording.findViewById(R.id.xtmyrecordingDeleteImageButton);
        int enabled = colour(delete);
        delete.setEnabled(false);
        assertNotEquals(enabled, colour(delete));
    }

    /** The corner colour of the image the button shows now. */
    private static int colour(ImageButton button) {
        return ((BitmapDrawable) button.getDrawable().getCurrent()).getBitmap().getPixel(0, 0);
    }
}
