/*
 * Callback for a tapped item of type T and its list position.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.util;

public interface OnItemSelectedListener<T> {
    void onItemClick(T item, int position);
}
