/*
 * The layouts that the ad classes inflate.
 */
package resources;

import com.cocos.game.R;

public final class Layouts {
    public static final int max_native = R.layout.max_native;
}
