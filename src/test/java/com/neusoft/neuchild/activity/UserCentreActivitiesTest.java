/*
 * Checks that four user-centre screens each place the expected fragment in the content area and
 * that the fragment shows the expected text. The helper open builds and sets up an activity under
 * Robolectric, finds the fragment by the content container id, and fails unless its class is
 * exactly the expected one. The helper text then reads the fragment's root view as a single
 * TextView.
 */
package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.neuchild.fragment.user.AccountMoveFragment;
import com.neusoft.neuchild.fragment.user.about.AboutUsFragment;
import com.neusoft.neuchild.fragment.user.prepaid.PrepaidCardBalanceFragment;
import com.neusoft.neuchild.fragment.user.prepaid.PrepaidCardFragment;
import com.neusoft.neuchild.xuetang.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserCentreActivitiesTest {

    /** Opens the screen with the intent and returns the fragment shown as its content. */
    private static Fragment open(Class<? extends Activity> type, Intent intent, Class<? extends Fragment> page) {
        // setup() drives the activity through create, start and resume before the fragment lookup
        // below.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The classes are compared exactly, so a subclass of the expected fragment would fail
        // here.
        assertEquals(page, fragment.getClass());
        return fragment;
    }

    private static String text(Fragment fragment) {
        // This casts the root view itself, so a fragment whose root is a layout would throw
        // ClassCastException here.
        return ((TextView) fragment.getView()).getText().toString();
    }

    @Test
    public void eachScreenShowsItsPage() {
        Fragment about = open(AboutUsActivity.class, new Intent(), AboutUsFragment.class);
        // The about page is read through child views by id, unlike the other three pages, whose
        // root is a single TextView.
        assertEquals("童书馆", ((TextView) about.getView().findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("当前版本：5.0.0", ((TextView) about.getView().findViewById(R.id.about_version)).getText().toString());

        // The notice extra must come back unchanged as the fragment's text.
        Fragment notice = open(AccountMoveDialogActivity.class, new Intent().putExtra("notice", "账号已迁移到新手机号"),
                AccountMoveFragment.class);
        assertEquals("账号已迁移到新手机号", text(notice));

        assertEquals("充值卡", text(open(PrepaidCardActivity.class, new Intent(), PrepaidCardFragment.class)));
        assertEquals("充值卡余额", text(open(PrepaidCardBalanceActivity.class, new Intent(),
                PrepaidCardBalanceFragment.class)));
    }
}
