/*
 * Holds two sets of layout values with default numbers: a plain set and a matching set suffixed
 * _0, covering close size, margins, section heights and close/delay flags. The fields are public
 * and read or written directly, with no logic beyond the constructor.
 */
package com.cocos.game.lovin;

public class LayoutSize {
    public float closeSize;
    public float bottomMargin;
    public float mediaHeight;
    public float titleHeight;
    public float bodyHeight;
    public float buttonHeight;
    public int closeShow;
    public int delayTimeShow;

    public float closeSize_0;
    public float bottomMargin_0;
    public float mediaHeight_0;
    public float titleHeight_0;
    public float bodyHeight_0;
    public float buttonHeight_0;
    public int closeShow_0;
    public int delayTimeShow_0;

    /**
     * bottomHeight and bottomHeight_0 get no value in the constructor, so they start at 0 until
     * set.
     */
    public float bottomHeight;
    public float bottomHeight_0;

    public LayoutSize() {
        closeSize = 20;
        bottomMargin = 20;
        mediaHeight = 220;
        titleHeight = 70;
        bodyHeight = 60;
        buttonHeight = 85;
        closeShow = 1;
        delayTimeShow = 1;

        closeSize_0 = 25;
        bottomMargin_0 = 15;
        mediaHeight_0 = 230;
        titleHeight_0 = 80;
        bodyHeight_0 = 45;
        buttonHeight_0 = 78;
        closeShow_0 = 0;
        delayTimeShow_0 = 1;

    }
}
