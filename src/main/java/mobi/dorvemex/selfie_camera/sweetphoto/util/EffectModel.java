/*
 * Holds one filter entry's integer type id and whether it is selected. Selection starts false and
 * the type defaults to 0.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.util;

public class EffectModel {
    private int nFilterType;
    private boolean bSelected = false;

    public void setFilterType(int id) {
        this.nFilterType = id;
    }

    public int getFilterType() {
        return nFilterType;
    }

    public boolean isSelected() {
        return bSelected;
    }

    public void setSelected(boolean bSelected) {
        this.bSelected = bSelected;
    }
}
