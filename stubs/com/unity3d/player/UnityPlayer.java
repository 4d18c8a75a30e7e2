// Stand-in for the Unity engine's player view, which can't be had here. It renders nothing:
// it logs what the project hands to the engine, so a run shows what reached Unity.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public static final String TAG = "Unity";

    public UnityPlayer(Context context)
    {
        super(context);
    }

    /** Delivers message to the method of the named GameObject. */
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        // Only logs the call; Unity delivers it to the named GameObject's method.
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }

    /** Hands an input event to the engine, which consumes it. */
    public boolean injectEvent(InputEvent event)
    {
        Log.i(TAG, "injectEvent " + event);
        return true;
    }
}
