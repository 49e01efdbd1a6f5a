package com.unity3d.player;

/**
 * Stand-in for the Unity engine's bridge to the game's scripts: prints each message the scripts
 * would receive.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + "." + method + "(" + message + ")");
    }
}
