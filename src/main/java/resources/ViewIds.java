/*
 * The view ids of the native ad's layout (max_native).
 */
package resources;

import com.cocos.game.R;

/**
 * Each constant is the R.id value of the same name, and nothing else is stored. A view removed
 * from the max_native layout must also be removed here, or this class no longer compiles.
 */
public final class ViewIds {
    public static final int native_layout = R.id.native_layout;
    public static final int top_layout = R.id.top_layout;
    public static final int media_layout = R.id.media_layout;
    public static final int body_text_layout = R.id.body_text_layout;
    public static final int title_layout = R.id.title_layout;
    public static final int cta_button_layout = R.id.cta_button_layout;
    public static final int bottom_layout = R.id.bottom_layout;
    /**
     * AdsTest finds the left close button on the shown native overlay. It stays hidden until the
     * countdown ends, and a click on it closes the ad.
     */
    public static final int b2x_inters_close_left = R.id.b2x_inters_close_left;
    public static final int b2x_inters_close_right = R.id.b2x_inters_close_right;
    public static final int delay_time = R.id.delay_time;
    public static final int xa_inters_click_btn = R.id.xa_inters_click_btn;
    public static final int xa_inters_title = R.id.xa_inters_title;
    public static final int xa_inters_desc = R.id.xa_inters_desc;
    public static final int xa_inters_icon_img = R.id.xa_inters_icon_img;
    public static final int xa_media_content = R.id.xa_media_content;
}
