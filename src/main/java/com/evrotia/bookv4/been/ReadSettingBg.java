/*
 * Pairs an int background value with a selection flag. The public fields and the getter and setter
 * methods read and write the same state, so a change made either way is seen by both.
 */
package com.evrotia.bookv4.been;

public class ReadSettingBg {

    public int bg;
    public boolean isSelect;

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

}
