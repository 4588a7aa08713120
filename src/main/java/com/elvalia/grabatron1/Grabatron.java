/*
 * Points the base game application at this game's resource package when the class loads.
 */
package com.elvalia.grabatron1;

import com.elvalia.game.GameApp;

public class Grabatron extends GameApp
{
    static
    {
        strResourcePackage = "com.elvalia.grabatron1";
    }
}
