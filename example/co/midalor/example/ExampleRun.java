/*
 * Launches the example activity under Robolectric with the address of a locally started sign-in
 * server. It then walks the activity's view tree and prints each visible field, button and label
 * with its text.
 */
package co.midalor.example;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SusiStandInServer;

/** Runs the example game under Robolectric against the sign-in stand-in and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void showTheSignInScene() throws IOException {
        SusiStandInServer server = new SusiStandInServer(0);
        Intent intent = new Intent().putExtra(ExampleGameActivity.EXTRA_SIGN_IN_SERVER, server.getUrl());
        // setup() takes the activity through create, start and resume, so onCreate has already
        // asked the pack to start before the tree is printed.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        print(game.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getTag() instanceof String ? " (" + view.getTag() + ")" : "";
        // EditText and Button both extend TextView, so they are tested first; otherwise they would
        // print as labels.
        if (view instanceof EditText) {
            System.out.println("field" + id + ": " + ((EditText) view).getText());
        } else if (view instanceof Button) {
            System.out.println("button" + id + ": " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            System.out.println("label" + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
