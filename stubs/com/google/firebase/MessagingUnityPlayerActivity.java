// Stand-in for the Firebase Unity SDK's activity, which can't be had here. It adds nothing to
// the engine's activity.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity
{
}
