/*
 * Checks two app-wide behaviours of BaseCompatActivity under Robolectric: a dialog that cannot be
 * cancelled while no network is active, and a logout broadcast that finishes every such activity
 * and starts MainActivity. setNetwork fakes the active network through the ConnectivityManager
 * shadow and idles the main looper, so the registered receivers have run before each assertion.
 */
package com.valronor.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BaseCompatActivityTest {

    @Test
    public void lostNetworkShowsBlockingDialogUntilItIsBack() {
        // Confirms Robolectric built the app's own MyApplication, not a default Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Robolectric.buildActivity(BaseCompatActivity.class).setup();

        setNetwork(NetworkInfo.State.DISCONNECTED);
        // The no-network dialog is the latest one the app showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.of(dialog).contains("没有可以使用的网络，请先设置网络！"));
        // Not cancelable, so the back key cannot close it while there is no network.
        assertFalse(shadowOf(dialog).isCancelable());

        setNetwork(NetworkInfo.State.CONNECTED);
        // The same dialog instance is hidden once the network is back.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginOutBroadcastClosesScreensAndOpensMainAfresh() {
        BaseCompatActivity first = Robolectric.buildActivity(BaseCompatActivity.class).setup().get();
        BaseCompatActivity second = Robolectric.buildActivity(BaseCompatActivity.class).setup().get();

        // Sent from one activity only; both must finish, so each instance reacts to the broadcast.
        second.sendBroadcast(new Intent("com.valronor.academic.loginout"));
        // Idling delivers the broadcast and runs the finishes and the start.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started screen is checked by class name.
        assertEquals("com.valronor.universal.MainActivity", next.getComponent().getClassName());
    }

    private static void setNetwork(NetworkInfo.State state) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The DetailedState is picked by the State's name, so DISCONNECTED maps to DISCONNECTED
        // and CONNECTED to CONNECTED.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        // Setting the shadow alone notifies no one; the CONNECTIVITY_ACTION broadcast makes the
        // app's receivers read the new state.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
