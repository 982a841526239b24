package com.zenlafen.boot;

import com.melrevex.base.PJYManagerCenter;

/**
 * The game's activity, the first that the launcher tries. The game engine is not part of this
 * project, so it only takes the bridge's lifecycle and ad handling.
 */
public class LynxActivity extends PJYManagerCenter {
}
