package com.elvalia.platform.system;

/**
 * FGN
 *
 * Host.finishedLoading creates one once the game view is up. Nothing uses any member of it, so
 * the class holds none.
 */
public class FGN
{
}
